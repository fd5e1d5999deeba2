/*
 * Handles one package-changed event for one profile: it logs the event, then passes the package
 * name and handle to the sync manager's updatePackage.
 */
package io.branch.search.internal.sync

import android.os.UserHandle
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger

/**
 * Logs the event and invokes our [SyncManager.updatePackage] method.
 */
internal class PackageChangedHandler(
    private val syncManager: SyncManager,
    private val packageName: String,
    private val handle: UserHandle
) {
    suspend fun invokeOnScope() {
        BranchLogger.logDebug(logTag = LogCategory.PackageSync) {
            "onPackageChanged $packageName $handle"
        }
        // Called after logging, so the log line is written even if the update throws.
        syncManager.updatePackage(packageName, handle)
    }
}
