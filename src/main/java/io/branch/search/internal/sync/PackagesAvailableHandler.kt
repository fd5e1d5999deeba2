/*
 * Logs a packages-available event for one profile, then forwards the package names, handle and
 * replacing flag unchanged to the sync manager's onPackagesAvailable.
 */
package io.branch.search.internal.sync

import android.os.UserHandle
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger

/**
 * Logs the event and invokes our [SyncManager.onPackagesAvailable] method.
 */
internal class PackagesAvailableHandler(
    private val syncManager: SyncManager,
    private val packages: Array<out String>,
    private val handle: UserHandle,
    private val replacing: Boolean
) {
    suspend fun invokeOnScope() {
        // Names are joined with spaces, so packages a and b with replacing true log as
        // onPackageAvailable a b, then the handle, then true.
        BranchLogger.logDebug(logTag = LogCategory.PackageSync) {
            "onPackageAvailable ${packages.joinToString(" ") { it }} $handle $replacing"
        }
        syncManager.onPackagesAvailable(packages, handle, replacing)
    }
}
