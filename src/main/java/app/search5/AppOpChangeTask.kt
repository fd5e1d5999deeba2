/*
 * Hands one app-op change, its op name and package, to the listener's
 * ContactActionsRepository.contactsPermissionChanged on the main dispatcher; AppOpsListener
 * launches it for kind 0.
 */
package app.search5

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AppOpChangeTask(
    private val listener: AppOpsListener,
    op: String,
    packageName: String)
{
    private val packageName: String = packageName
    private val op: String = op

    suspend fun run()
    {
        val defaults: ContactActionsRepository = this.listener.sesameLite
        val dispatcher = Dispatchers.Main
        withContext(dispatcher) { defaults.contactsPermissionChanged(op, packageName) }
    }
}
