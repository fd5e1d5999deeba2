package io.branch.search.internal.sync

import android.os.UserHandle
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger

/**
 * Action that triggers when a [handle] is available.
 */
internal suspend fun SyncManager.profileAvailableAction(handle: UserHandle) {
    BranchLogger.log(LogCategory.PackageSync) { "onProfileAvailable $handle" }

    // Becoming available resyncs this user's packages instead of refreshing the whole profile.
    syncPackagesForUser(handle)
}
