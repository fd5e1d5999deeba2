package app.search2

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * The search input's touch listener (kind 0): a tap on the input brings the keyboard up when it
 * is hidden. The input still gets the touch.
 */
class SearchTouchListener(private val controller: SearchBarController, private val kind: Int) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (kind == 0 && event.action == MotionEvent.ACTION_UP && !controller.isImeVisible()) {
            controller.showInputMethod()
        }
        return false
    }
}
