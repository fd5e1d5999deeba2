package app.search5

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Hands the package and component over to the listener's service on the main dispatcher.
 */
internal class ShortcutRefreshTask constructor(
    private val repository: AppOpsListener,
    private val packageName: String,
    private val componentName: String
) {
    suspend fun run() {
        val service = repository.service
        // The service is read on the caller's thread, but it is called only on the main thread.
        withContext(Dispatchers.Main) {
            service.onPermissionChanged(packageName, componentName)
        }
    }
}
