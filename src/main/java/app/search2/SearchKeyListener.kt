package app.search2

import android.view.KeyEvent
import android.view.View

/**
 * The search input's key listener (kind 0): a hardware Enter key runs the current query again,
 * as the keyboard's search action does.
 */
class SearchKeyListener(private val controller: SearchBarController, private val kind: Int) : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (kind != 0 || keyCode != KeyEvent.KEYCODE_ENTER) return false
        if (event.action == KeyEvent.ACTION_UP) {
            controller.resubmitQuery()
        }
        return true
    }
}
