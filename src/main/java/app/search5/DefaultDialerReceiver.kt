package app.search5

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Told when the default dialer changes; the repository's listeners are then registered again.
 */
class DefaultDialerReceiver(
    private val scope: CoroutineScope,
    val sesameLite: ContactActionsRepository
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        scope.launch { InitCoroutine(this@DefaultDialerReceiver, 0).run() }
    }
}
