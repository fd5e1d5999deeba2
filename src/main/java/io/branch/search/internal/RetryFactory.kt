/*
 * Wires a retry scheduler that keeps records through a facade over a RetryStore and a
 * RetryEventStore, together with the given HealthMonitor, and replays each retry through
 * RetrySender. The sender re-sends a stored entry's URL with no payload over the click-tracking
 * channel and reports the outcome through the success or failure callback.
 */
package io.branch.search.internal

import android.content.Context
import io.branch.search.internal.health.HealthMonitor
import io.branch.search.internal.interfaces.SearchRequestClient
import io.branch.search.internal.retry.RetryAction
import io.branch.search.internal.retry.RetryEventStore
import io.branch.search.internal.retry.RetryScheduler
import io.branch.search.internal.retry.RetryStore
import io.branch.search.internal.retry.RetryStoreFacade
import io.branch.search.internal.retry.model.RetryRecord
import io.branch.search.internal.transport.TransportChannel

internal object RetryFactory {
    @JvmStatic
    fun createRetryManager(context: Context, branchSearch: BranchSearchCore, storageMonitor: HealthMonitor) =
        RetryScheduler(
            RetryStoreFacade(storageMonitor, RetryStore(context), RetryEventStore()),
            RetrySender(branchSearch)
        )

    internal class RetrySender(val branchSearch: BranchSearchCore) : RetryAction {
        override fun onRetry(entry: RetryRecord, onSuccess: () -> Unit, onFailure: () -> Unit) {
            // Records other than RetryEntry are ignored, and neither callback is invoked for them.
            if (entry is RetryRecord.RetryEntry) {
                // The response body is unused; only the success flag picks which callback runs.
                SearchRequestClient.sendRequestAsyncWithoutPayload(
                    entry.url,
                    { success, responseJson ->
                        if (success) {
                            onSuccess.invoke()
                        } else {
                            onFailure.invoke()
                        }
                    },
                    TransportChannel.BRANCH_CLICK_TRACKING,
                    branchSearch,
                    null
                )
            }
        }
    }
}
