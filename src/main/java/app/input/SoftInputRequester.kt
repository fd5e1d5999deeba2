package app.input

import android.os.SystemClock
import android.view.View

/**
 * Asks for the soft keyboard for a view, retrying for up to a second while the view keeps focus.
 * requestTime is -1 when no request is pending.
 */
class SoftInputRequester(val view: View) {
    @JvmField
    var requestTime = -1L

    @JvmField
    val showRunnable: Runnable = app.dispatch4.DispatchTask(this, -1)

    fun request() {
        requestTime = SystemClock.currentThreadTimeMillis()
        view.removeCallbacks(showRunnable)
        view.post(showRunnable)
    }
}
