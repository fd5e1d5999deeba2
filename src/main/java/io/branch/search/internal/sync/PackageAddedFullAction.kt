package io.branch.search.internal.sync

import android.os.UserHandle
import io.branch.search.internal.sync.SyncManager.SyncAdapter

/**
 * Action to perform when a new package has been added.
 *
 * This action uses the full method ([SyncAdapter.onPackageAdded]) that includes
 * [shortcuts] and [activities].
 */
internal suspend fun SyncAdapter.packageAddedFullAction(
        packageName: String,
        userHandle: UserHandle,
        shortcuts: List<ShortcutHome>,
        activities: List<AppHome>) {
    // Passing activities selects the full overload; the partial action omits them and sends only
    // shortcuts.
    onPackageAdded(packageName, userHandle, activities, shortcuts)
}
