/*
 * Keeps the camera screen's function selection in step with a snapping list. When scrolling stops,
 * the snapped page's adapter position sets the search type, refreshes the adapter and saves that
 * page's function name to preferences.
 */
package app.imagesearch

import androidx.recyclerview.widget.RecyclerView
import com.mi.ai.search.business.imageSearch.ImageSearchCameraActivity
import prefs.AnswerPrefs

class SnapScrollListener(
    private val activity: ImageSearchCameraActivity,
    private val functionNames: List<*>
) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Selection updates only once the scroll has settled.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            val camera = activity
            val snapView = camera.snapHelper.findSnapView(recyclerView.layoutManager)
            val position: Int? = if (snapView != null) recyclerView.getChildAdapterPosition(snapView) else null
            // With no snapped view, nothing changes. functionNames is indexed by adapter position,
            // so it needs an entry for every page.
            if (position != null) {
                // The first page selects search type 1, every other page type 2
                camera.searchType = if (position == 0) 1 else 2
                camera.adapter.notifyDataSetChanged()
                val localObject8 = functionNames[position] as String
                val localAnswerPrefs = AnswerPrefs.instance
                localAnswerPrefs.putString("picture_search_selected_function", localObject8)
            }
        }
    }
}
