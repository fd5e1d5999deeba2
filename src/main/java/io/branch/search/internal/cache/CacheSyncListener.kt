/*
 * Keeps a shared UserCache in step with user and profile changes reported by the sync manager.
 * Every user or profile event, whether added or removed, triggers a full cache refresh. Package,
 * shortcut and initial-sync events are ignored. The listener holds no state of its own apart from
 * the cache passed in.
 */
package io.branch.search.internal.cache

import android.os.UserHandle
import io.branch.search.internal.sync.AppHome
import io.branch.search.internal.sync.ShortcutHome
import io.branch.search.internal.sync.SyncManager

/**
 * Refreshes the [UserCache] when users or profiles change.
 */
internal class CacheSyncListener(private val cache: UserCache) : SyncManager.SyncAdapter {

    /**
     * Shortcuts are ignored; refresh rebuilds every entry from the current profile list.
     */
    override suspend fun onProfileAdded(userHandle: UserHandle, shortcuts: List<AppHome>) {
        cache.refresh()
    }

    /**
     * The serial is not used to drop one entry, because the full refresh rebuilds from the
     * profiles that remain.
     */
    override suspend fun onProfileRemoved(serial: Long) {
        cache.refresh()
    }

    /**
     * Package-level events leave the cache untouched; only user and profile events refresh it.
     */
    override suspend fun onPackageAdded(
        packageName: String,
        userHandle: UserHandle,
        shortcuts: List<AppHome>,
        launchers: List<ShortcutHome>
    ) { /* do nothing */
    }

    override suspend fun onPackageAdded(
        packageName: String,
        userHandle: UserHandle,
        shortcuts: List<AppHome>
    ) { /* do nothing */
    }

    override suspend fun onPackageChanged(
        packageName: String,
        userHandle: UserHandle,
        shortcuts: List<AppHome>,
        launchers: List<ShortcutHome>
    ) { /* do nothing */
    }

    override suspend fun onPackageChanged(
        packageName: String,
        userHandle: UserHandle,
        shortcuts: List<AppHome>
    ) { /* do nothing */
    }

    override suspend fun onShortcutsChanged(packageName: String, userHandle: UserHandle, shortcuts: List<ShortcutHome>) {
        /* do nothing */
    }

    override suspend fun onPackageRemoved(packageName: String, userHandle: UserHandle) { /* do nothing */
    }

    override suspend fun onInitialSyncCompleted() { /* do nothing */
    }

    /**
     * The overload with launchers behaves the same as the two-argument one and ignores both lists.
     */
    override suspend fun onProfileAdded(
        userHandle: UserHandle,
        shortcuts: List<AppHome>,
        launchers: List<ShortcutHome>
    ) {
        cache.refresh()
    }

    /**
     * User events refresh the cache just as profile events do.
     */
    override suspend fun onUserAdded(userHandle: UserHandle) {
        cache.refresh()
    }

    override suspend fun onUserRemoved(userHandle: UserHandle) {
        cache.refresh()
    }
}
