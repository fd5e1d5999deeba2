/*
 * Runnable that finishes a coroutine continuation from a ListenableFuture: a cancelled future
 * cancels the continuation, a value resumes it, and a failure resumes it with the exception's
 * cause. kind picks the helper that reads the value, FutureResults for 0 and WorkFutures for any
 * other kind.
 */
package concurrent.callbacks

import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.ExecutionException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import work.WorkFutures

/** Passes the outcome of [future] to [continuation] once the future is done. */
class FutureCallbackRunner(
    val future: ListenableFuture<*>,
    val continuation: CancellableContinuation<Any?>,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // Checked before reading, since a cancelled future has no value to read.
                if (future.isCancelled) {
                    continuation.cancel(null)
                } else {
                    try {
                        continuation.resume(FutureResults.getUninterruptibly(future))
                    } catch (e: ExecutionException) {
                        continuation.resumeWithException(e.cause!!)
                    }
                }
            }
            else -> {
                if (future.isCancelled) {
                    continuation.cancel(null)
                } else {
                    try {
                        continuation.resume(WorkFutures.getUninterruptibly(future))
                    } catch (e: ExecutionException) {
                        continuation.resumeWithException(e.cause!!)
                    }
                }
            }
        }
    }
}
