package io.branch.search.internal.sync

import android.os.UserHandle
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger

/**
 * Action that triggers when the [packageName] packages of [userHandle] are unsuspended.
 */
internal suspend fun SyncManager.packageSyncAction(
        packageName: Array<String>,
        userHandle: UserHandle) {
    // contentToString lists the package names, where an array's default toString would log only
    // its identity.
    BranchLogger.log(LogCategory.PackageSync) { "onPackagesUnsuspended ${packageName.contentToString()} $userHandle" }
    onPackagesUnsuspended(packageName, userHandle)
}
