package io.branch.search.internal.util

import io.branch.search.internal.analytics.AnalyticsLog
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object BncExecutor {

    /**
     * Runs 'work' and, while it fails, runs it again after 'delay' up to 'retry' more times,
     * logging every retry.
     */
    @JvmStatic
    fun <T> runCatchingRetryWithDelay(
        retry: Int,
        delay: Long,
        work: () -> T
    ): Job {
        // With retry = 3 and work that always fails, work runs 4 times with retries spaced by
        // delay. With retry <= 0, work runs only once.
        return BranchScopes.appScope.launch(Dispatchers.Default) {
            var retryEvent = retry
            val result: Result<T> = runWork(work)
            if (result.isSuccess)
                return@launch
            else if (retryEvent <= 0)
                return@launch

            while (true) {
                // Cancelling the Job throws here, outside runWork's catch-all, which ends the
                // loop.
                delay(delay)
                val retryResult: Result<T> = runWork(work)
                retryEvent -= 1
                // Only retries are logged. A retry that succeeds, or fails without a message, logs
                // "Unknown".
                if (retryResult.exceptionOrNull()?.message == null) {
                    AnalyticsLog.log("BncExecutor.runCatchingRetryWithDelay", "Unknown")
                } else {
                    AnalyticsLog.log(
                        "BncExecutor.runCatchingRetryWithDelay",
                        retryResult.exceptionOrNull()?.message
                    )
                }
                if (retryResult.isSuccess)
                    return@launch
                else if (retryEvent <= 0)
                    return@launch
            }
        }
    }

    fun <T> executeAsync(
        background: () -> T,
        postExecute: (T) -> Unit,
        cancelled: () -> Unit
    ): Job {
        return BranchScopes.appScope.launch(Dispatchers.Default) {
            runInBackground(this, background, postExecute, cancelled)
        }
    }

    /**
     * Runs the background block and hands its result to postExecute on the main thread.
     * If the scope gets cancelled on the way, 'cancelled' is invoked instead.
     */
    private suspend fun <T> runInBackground(
        coroutineScope: CoroutineScope,
        background: () -> T,
        postExecute: (T) -> Unit,
        cancelled: () -> Unit
    ) {
        try {
            coroutineScope.ensureActive()
            val result = background.invoke()
            // Checked again after the work so a cancelled job skips postExecute.
            coroutineScope.ensureActive()
            (withContext(Dispatchers.Main)
                { postExecute.invoke(result) })
        } catch (ex: CancellationException) {
            // Runs on the background thread. Other exceptions from background are not caught here.
            cancelled.invoke()
        }
    }

    /**
     * Runs 'work' and wraps its value or its exception in a [Result].
     */
    private inline fun <T> runWork(work: () -> T): Result<T> {
        return try {
            Result.success(work())
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }
}
