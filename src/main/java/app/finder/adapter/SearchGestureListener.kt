/*
 * Reports whether a single tap landed outside the list items. This works for a search result page
 * (kind 0) or a feed list adapter (kind 3), and any other kind keeps the default behavior. Each
 * handled case casts target to the expected type and asks AppUtils.isTouchOutsideItems about the
 * tap against that type's RecyclerView.
 */
package app.finder.adapter

import android.view.GestureDetector
import android.view.MotionEvent
import app.feed.ZeroPageListAdapter
import app.overlay.OverlayController
import app.util7.AppUtils
import com.mi.appfinder.ui.globalsearch.searchPage.SearchResultPage

class SearchGestureListener(
    val target: Any,
    val kind: Int
) : GestureDetector.SimpleOnGestureListener() {

    override fun onSingleTapUp(event: MotionEvent): Boolean {
        if (kind != 0) {
            if (kind == 3) {
                var isOutside = false
                // A failed cast or check is swallowed, and the tap then counts as inside,
                // returning false.
                try {
                    val listAdapter = target as ZeroPageListAdapter
                    isOutside = AppUtils.isTouchOutsideItems(
                        listAdapter.context,
                        listAdapter.recyclerView,
                        event
                    )
                } catch (e: Exception) {
                }
                return isOutside
            }
            // Kinds other than 0 and 3 use the default single-tap handling.
            return super.onSingleTapUp(event)
        }
        var isOutside = false
        try {
            val page = target as SearchResultPage
            isOutside = AppUtils.isTouchOutsideItems(page.recyclerView.context, page.recyclerView, event)
        } catch (e: Exception) {
        }
        return isOutside
    }

    override fun onDoubleTap(event: MotionEvent): Boolean {
        return super.onDoubleTap(event)
    }
}
