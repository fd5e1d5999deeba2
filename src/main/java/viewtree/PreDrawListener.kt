package viewtree

import android.view.ViewTreeObserver
import app.search.ui.UiController

/**
 * Waits for the search container's first frame (kind 1, the activity's container): on the first
 * pre-draw it removes itself, runs the controller's permission step (which applies a deep link's
 * query that onCreate deferred) on the main thread, and lets the frame draw.
 */
class PreDrawListener(private val controller: UiController, private val kind: Int) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        controller.searchContainer?.viewTreeObserver?.removeOnPreDrawListener(this)
        controller.recordPermissionState()
        return true
    }
}
