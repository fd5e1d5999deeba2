/*
 * Handles one package-added event for one profile: it logs the event, then passes the package name
 * and handle to the sync manager's addPackage.
 */
package io.branch.search.internal.sync

import android.os.UserHandle
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger

/**
 * Logs the event and invokes our [SyncManager.addPackage] method.
 */
internal class PackageAddedHandler(
    private val syncManager: SyncManager,
    private val packageName: String,
    private val handle: UserHandle
) {
    suspend fun invokeOnScope() {
        BranchLogger.logDebug(logTag = LogCategory.PackageSync) {
            "onPackageAdded $packageName $handle"
        }
        // Called after logging, so the log line is written even if the add throws.
        syncManager.addPackage(packageName, handle)
    }
}
