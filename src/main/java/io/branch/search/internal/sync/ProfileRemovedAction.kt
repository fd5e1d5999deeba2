/*
 * Logs a removed user profile, then hands its serial number to the manager's removeProfile.
 */
package io.branch.search.internal.sync

import android.os.UserHandle
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger

/**
 * Action that triggers when a [handle] is removed.
 */
internal suspend fun SyncManager.profileRemovedAction(handle: UserHandle) {
    BranchLogger.log(LogCategory.PackageSync) { "onProfileRemoved $handle" }

    // Passes the user manager's serial number, not the handle.
    removeProfile(userManager.getSerialNumberForUser(handle))
}
