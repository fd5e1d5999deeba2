/*
 * Runs a cursor query through one of two strategies chosen by the call mode, and offers a retry
 * loop for blocks that report whether to try again.
 */
package io.branch.search.internal.multiprocess

import android.content.Context
import android.database.Cursor
import android.net.Uri

class CallDispatcher {
    private val subscription = QueryRunner()
    private val immediateCall = SingleCallStrategy()

    @Suppress("UNCHECKED_CAST")
    suspend fun <T> dispatch(requestMode: CallMode, timeoutInMs: Long, context: Context, uri: Uri, block: suspend (Cursor) -> T): T = when (requestMode) {
        CallMode.SingleCall -> immediateCall.query(context, timeoutInMs, uri, block) as T
        CallMode.Cancellation -> subscription.query(context, timeoutInMs, uri, block)
    }

    companion object {
        /**
         * Calls [block] again while it asks for a retry and attempts are left, returning the last value.
         */
        @Suppress("NOTHING_TO_INLINE")
        inline fun <T> retry(maxTries: Int = 2, block: () -> Pair<T, Boolean>): T {
            var tries = maxTries
            while (true) {
                val (value, shouldRetry) = block()
                // The post-decrement check lets block run up to maxTries + 1 times: with maxTries
                // 2 it runs at tries 2, 1 and 0, then returns the third value.
                if (tries-- <= 0 || !shouldRetry) return value
            }
        }
    }
}
