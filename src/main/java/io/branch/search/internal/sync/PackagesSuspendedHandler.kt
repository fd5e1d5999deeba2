/*
 * Logs a packages-suspended event for one profile, then forwards the package names and handle
 * unchanged to the sync manager's onPackagesSuspended.
 */
package io.branch.search.internal.sync

import android.os.UserHandle
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger

/**
 * Logs the event and invokes our [SyncManager.onPackagesSuspended] method.
 */
internal class PackagesSuspendedHandler(
    private val syncManager: SyncManager,
    private val packages: Array<out String>,
    private val handle: UserHandle
) {
    suspend fun invokeOnScope() {
        // Names are joined with spaces, so packages a and b log as onPackagesSuspended a b,
        // followed by the handle.
        BranchLogger.logDebug(logTag = LogCategory.PackageSync) {
            "onPackagesSuspended ${packages.joinToString(" ") { it }} $handle"
        }
        syncManager.onPackagesSuspended(packages, handle)
    }
}
