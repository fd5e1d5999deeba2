/*
 * Runs the sync manager's syncAllProfiles as one suspending action that holds no other state.
 */
package io.branch.search.internal.sync

/**
 * Runs [SyncManager.initialSync].
 */
internal class InitialSyncAction(
    private val syncManager: SyncManager
) {
    suspend fun invokeOnScope() {
        syncManager.syncAllProfiles()
    }
}
