package io.branch.search.internal.sync

import io.branch.search.internal.sync.SyncManager.SyncAdapter
import kotlinx.coroutines.CoroutineScope

/**
 * Action to perform dispatch to the [receiver]'s [SyncAdapter] method.
 */
internal suspend fun CoroutineScope.dispatchAction(
        receiver: SyncAdapter,
        action: suspend SyncAdapter.() -> Unit) {
    // Runs directly in the calling coroutine; no new coroutine is launched.
    receiver.action()
}
