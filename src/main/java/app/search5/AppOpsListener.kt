/*
 * Receives app-op mode changes from AppOpsManager and launches a coroutine in the given scope for
 * each one, so the callback itself returns at once.
 */
package app.search5

import android.app.AppOpsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AppOpsListener(private val scope: CoroutineScope, val sesameLite: ContactActionsRepository, private val kind: Int) : AppOpsManager.OnOpChangedListener {
    /** sesameLite, under the name the shortcut refresh reads it by. */
    val service: ContactActionsRepository get() = sesameLite

    override fun onOpChanged(op: String, packageName: String)
    {
        // ListenerRegistrar passes kind 0 for the read_contacts watcher, which runs
        // AppOpChangeTask, and kind 1 for get_usage_stats; any nonzero kind runs
        // ShortcutRefreshTask.
        when (this.kind) {
            0 -> {
                val task = AppOpChangeTask(this, op, packageName)
                this.scope.launch { task.run() }
            }

            else -> {
                val refreshTask = ShortcutRefreshTask(this, op, packageName)
                this.scope.launch { refreshTask.run() }
            }
        }
    }
}
