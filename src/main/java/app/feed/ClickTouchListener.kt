/*
 * Raises a click on ACTION_UP only when the finger moved no more than the system touch slop from
 * its ACTION_DOWN point on each axis, measured in screen coordinates.
 */
package app.feed

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs

internal class ClickTouchListener(adapter: FeedAdapter) : View.OnTouchListener {
    private val touchSlop = ViewConfiguration.get(adapter.context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
            }

            MotionEvent.ACTION_UP -> {
                if (abs(event.rawX - downX) <= touchSlop && abs(event.rawY - downY) <= touchSlop) {
                    view.performClick()
                }
            }
        }
        // Every event is consumed, so the view's own touch handling never runs.
        return true
    }
}
