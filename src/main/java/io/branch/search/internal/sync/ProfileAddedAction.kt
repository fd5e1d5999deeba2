package io.branch.search.internal.sync

import android.os.UserHandle
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger

/**
 * Action that triggers when a new [handle] is added.
 */
internal suspend fun SyncManager.profileAddedAction(handle: UserHandle) {
    BranchLogger.log(LogCategory.PackageSync) { "onProfileAdded $handle" }

    // An added profile goes through refreshProfile, while an available profile only resyncs its
    // packages.
    refreshProfile(handle)
}
