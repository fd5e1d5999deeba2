/*
 * A Timer task that counts a shared value down and posts the UI update to the button as a
 * SearchRunnable.
 */
package app.search.settings

import android.content.Context
import android.view.View
import android.widget.Button
import app.search5.SearchRunnable
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.internal.Ref

class CountdownTimerTask(
    private val remaining: Ref.IntRef,
    private val button: Button?,
    private val message: String,
    private val context: Context,
    private val timer: Timer
):TimerTask() {
    override fun run() {
        // Runs on the Timer thread, so the view work is posted; with a null button the count still
        // drops, e.g. from 10 to 9 on the first tick.
        remaining.element--
        button?.post(
            SearchRunnable(
                button as View,
                message,
                remaining,
                context,
                timer,
                4
            )
        )
    }
}
