/*
 * A dismiss listener whose kind picks the action: kind 0 cancels a Timer target, and any other
 * kind sets a SubChannelTabView's expand button rotation back to 0. A target of the wrong type
 * throws ClassCastException.
 */
package app.search.settings

import android.content.DialogInterface
import com.mi.appfinder.ui.globalsearch.zeroPage.game.SubChannelTabView
import java.util.Timer

class TimerOrRotateDismissListener(
    private val target: Any,
    private val kind: Int
):DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        when (kind) {
            0 -> {
                (target as Timer).cancel()
            }
            else -> {
                var button = target as SubChannelTabView
                button.expandButton.rotation = 0f
            }
        }
    }
}
