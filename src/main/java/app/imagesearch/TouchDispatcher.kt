/*
 * One touch listener serves several screens, and kind chooses the target cast and the behaviour.
 * The behaviours are camera pinch handling, hiding the input method on search pages, a touch
 * animation on a close button and quick-touch tracking for a bottom sheet. Only kind 0 consumes
 * the event; every other path returns false, so the view keeps its own handling.
 */
package app.imagesearch

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import app.ui.BottomSheetController
import com.mi.ai.search.business.imageSearch.ImageSearchCameraActivity
import com.mi.appfinder.ui.globalsearch.searchPage.DirectedBranchSearchResultPage
import com.mi.appfinder.ui.globalsearch.searchPage.SearchResultPage
import miuix.animation.Folme

class TouchDispatcher(
    val target: Any,
    val kind: Int
) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (kind) {
            0 -> {
                val event1 = event
                val activity = target as ImageSearchCameraActivity
                // Every touch goes to the scale detector, which throws if it has not been set.
                activity.scaleGestureDetector!!.onTouchEvent(event1)
                return true
            }
            1 -> {
                val directedBranchSearchResultPage = target as DirectedBranchSearchResultPage
                val searchBarController = directedBranchSearchResultPage.searchBarController
                if (searchBarController != null && searchBarController.isImeVisible()) {
                    searchBarController.hideInputMethod()
                }
                return false
            }
            2 -> {
                // The animated view is the target's main_close child, driven by events from the
                // view this listener is attached to.
                Folme.useAt((target as ViewGroup).findViewById<View>(R.id.main_close)).touch().onMotionEventEx(view, event)
                return false
            }
            3 -> {
                val screen = view
                val event1 = event
                val page = target as SearchResultPage
                val searchBarController = page.searchBarController
                if (searchBarController != null && searchBarController.isImeVisible()) {
                    searchBarController.hideInputMethod()
                }
                // The input method hides for any touched view, but the gesture detector sees only
                // touches on the page's content view.
                if (screen == page.contentView) {
                    page.gestureDetector.onTouchEvent(event1)
                }
                return false
            }
            else -> {
                val event1 = event
                val homePanelMediator = target as BottomSheetController
                if (event1.action == MotionEvent.ACTION_UP) {
                    val abs = System.currentTimeMillis() - homePanelMediator.lastTouchTime
                    // A touch-up more than 300 ms after the previous one is not a quick repeat
                    if (abs < 0 || abs > 300L) {
                        homePanelMediator.isQuickTouch = false
                    }
                    // onTouchUp still sees isQuickTouch true when this up comes within 300 ms of
                    // the last one, as with ups at 1000 and 1200 ms. A 400 ms gap or a backward
                    // clock clears the flag first. Afterwards the flag resets to true and the time
                    // is recorded for the next up.
                    homePanelMediator.onTouchUp()
                    homePanelMediator.isQuickTouch = true
                    homePanelMediator.lastTouchTime = System.currentTimeMillis()
                }
            }
        }
        return false
    }
}
