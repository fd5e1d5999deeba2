/*
 * Sends a gesture detector's taps to a target chosen by kind. Kind 2 closes an overlay controller
 * on a single tap. Kind 1 records where a double tap landed on a tap tracker. Kind 0 consumes
 * neither gesture.
 */
package app.finder.adapter

import android.view.GestureDetector
import android.view.MotionEvent
import app.gesture.TapTracker
import app.overlay.OverlayController

/**
 * The kinds of SearchGestureListener that nothing in the project creates: 1 (a tap tracker's double
 * tap) and 2 (a tap-to-close overlay). Kept here whole, left out of the build.
 */
class SearchGestureListenerLib(val target: Any, val kind: Int) : GestureDetector.SimpleOnGestureListener() {
    /**
     * For kind 2 the single tap is always consumed (true), even when the overlay is not
     * tap-to-close, is already closing or its activity is finishing; in those cases nothing else
     * happens.
     */
    override fun onSingleTapUp(event: MotionEvent): Boolean {
        if (kind != 0) {
            if (kind == 2) {
                val controller = target as OverlayController
                if (controller.tapToClose && !controller.isClosing) {
                    if (!controller.activity.isFinishing) {
                        controller.cancelTimers()
                        controller.resetViews()
                        val listener = controller.listener
                        listener?.onTapped()
                        // The listener is read again here, so one cleared during onTapped does not
                        // get onClosed(2).
                        val listener2 = controller.listener
                        listener2?.onClosed(2)
                        controller.close(2, true)
                    }
                }
                return true
            }
        }
        return false
    }

    override fun onDoubleTap(event: MotionEvent): Boolean {
        if (kind == 1) {
            val tapTracker = target as TapTracker
            // The tracker stores the event's x and y, then its tapState is set to 1; other kinds
            // return false and leave the double tap unconsumed.
            tapTracker.tapX = event.x
            tapTracker.tapY = event.y
            tapTracker.tapState = 1
            return true
        }
        return false
    }
}
