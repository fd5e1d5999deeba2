package touch

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import app.delegate.CardBinder

/**
 * Set on a settings list whose card is highlighted (kind 1): the first touch on the list drops the
 * highlight. The touch itself goes on to the list.
 */
class CardTouchListener(private val binder: CardBinder, private val kind: Int) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (kind == 1 && event.actionMasked == MotionEvent.ACTION_DOWN) {
            binder.clearSelection()
        }
        return false
    }
}
