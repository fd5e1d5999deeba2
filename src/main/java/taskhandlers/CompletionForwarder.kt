/*
 * Settles a completer once a job ends, chosen by how it ended: the deferred's value when there is
 * no cause, cancellation for a CancellationException, and the cause itself otherwise.
 */
package taskhandlers

import concurrent.callbacks.Completer
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import java.util.concurrent.CancellationException

/**
 * Kind 5: when the deferred task ends, its result, failure or cancellation goes to the completer
 * (Deferred.asListenableFuture).
 */
class CompletionForwarder(
    private val kind: Int,
    private val completer: Completer<*>,
    private val task: Job,
) : (Throwable?) -> Unit {
    @OptIn(ExperimentalCoroutinesApi::class)
    override fun invoke(cause: Throwable?) {
        @Suppress("UNCHECKED_CAST")
        val target = completer as Completer<Any?>
        when (cause) {
            // With a null cause the job has completed, so getCompleted returns its value instead
            // of throwing.
            null -> target.set((task as Deferred<*>).getCompleted())
            is CancellationException -> target.setCancelled()
            else -> target.setException(cause)
        }
    }
}
