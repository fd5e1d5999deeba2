package io.branch.search.internal.sync

import android.os.UserHandle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Starts one job per adapter on the given scope, each calling
 * [SyncManager.SyncAdapter.onUserAdded] with [handle], and waits for all of them.
 */
internal class AllUsersSyncAction(
    private val syncAdapters: Collection<SyncManager.SyncAdapter>,
    private val handle: UserHandle
) {
    /**
     * All jobs start before any is awaited, so adapters run concurrently; awaitAll throws the
     * first failure, and no adapters yields an empty list.
     */
    suspend fun invokeOnScope(mainScope: CoroutineScope): List<Unit> {
        return syncAdapters.map { adapter ->
            mainScope.async {
                adapter.onUserAdded(handle)
            }
        }.awaitAll()
    }
}
