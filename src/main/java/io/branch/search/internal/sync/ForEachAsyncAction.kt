/*
 * Runs one action on every sync adapter concurrently in the caller's scope, suspending until all
 * finish.
 */
package io.branch.search.internal.sync

import io.branch.search.internal.sync.SyncManager.SyncAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun CoroutineScope.forEachAsyncAction(
        iterable: Collection<SyncAdapter>,
        action: suspend (SyncAdapter) -> Unit
): List<Unit> {
    // An empty collection yields an empty list; a failing action makes awaitAll throw.
    return iterable.map { async { action(it) } }.awaitAll()
}
