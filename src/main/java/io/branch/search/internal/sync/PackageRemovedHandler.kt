/*
 * Handles one package-removed event for one profile: it logs the event, then passes the package
 * name and handle to the sync manager's removePackage.
 */
package io.branch.search.internal.sync

import android.os.UserHandle
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger

/**
 * Logs the event and invokes our [SyncManager.removePackage] method.
 */
internal class PackageRemovedHandler(
    private val syncManager: SyncManager,
    private val packageName: String,
    private val handle: UserHandle
) {
    suspend fun invokeOnScope() {
        BranchLogger.logDebug(logTag = LogCategory.PackageSync) {
            "onPackageRemoved $packageName $handle"
        }
        // Called after logging, so the log line is written even if the removal throws.
        syncManager.removePackage(packageName, handle)
    }
}
