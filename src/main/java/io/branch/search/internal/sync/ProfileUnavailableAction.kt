package io.branch.search.internal.sync

import android.os.UserHandle
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger

/**
 * Action that triggers when a [handle] is unavailable.
 */
internal suspend fun SyncManager.profileUnavailableAction(handle: UserHandle) {
    BranchLogger.log(LogCategory.PackageSync) { "onProfileUnavailable $handle" }

    // An unavailable profile is cleared by its handle, whereas removal goes by serial number.
    clearProfile(handle)
}
