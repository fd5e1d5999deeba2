package io.branch.search.internal.sync

import android.os.UserHandle
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger

/**
 * Action that triggers when the shortcuts of [packageName] for [userHandle] have changed.
 */
internal suspend fun SyncManager.shortcutsChangedAction(
        packageName: String,
        userHandle: UserHandle) {
    BranchLogger.log(LogCategory.PackageSync) { "onShortcutsChanged $packageName $userHandle" }

    // Only this package's shortcuts are dispatched; no full package sync runs here.
    dispatchShortcutsChanged(packageName, userHandle)
}
