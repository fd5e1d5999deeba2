package io.branch.search.internal.sync

import android.os.UserHandle
import io.branch.search.internal.sync.SyncManager.SyncAdapter

/**
 * Action to perform when a new package has been added.
 *
 * This action uses the partial method ([SyncAdapter.onPackageAdded])
 * that only considers the [shortcuts].
 */
internal suspend fun SyncAdapter.packageAddedPartialAction(
        packageName: String,
        userHandle: UserHandle,
        shortcuts: List<AppHome>) {
    // Leaving out activities selects the onPackageAdded overload that takes only shortcuts.
    onPackageAdded(packageName, userHandle, shortcuts)
}
