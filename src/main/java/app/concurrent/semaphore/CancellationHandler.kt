/*
 * Cancellation callback that hands the waiter's token back to its owning SemaphoreImpl through
 * release; the Throwable cause is not used.
 */
package app.concurrent.semaphore

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class CancellationHandler(
    val owner: SemaphoreImpl,
    val waiter: SemaphoreContinuation,
    val mode: Int
) : Lambda<Unit>(1), Function1<Throwable, Unit> {

    override fun invoke(cause: Throwable) {
        // Mode 0 releases the token directly; any other mode first writes it into the semaphore
        // through SemaphoreImpl.updater, then releases it.
        when (mode) {
            0 -> {
                val token = waiter.token
                owner.release(token)
            }
            else -> {
                val updater = SemaphoreImpl.updater
                val continuation = waiter
                val token = continuation.token
                val semaphore = owner
                updater.set(semaphore, token)
                semaphore.release(continuation.token)
            }
        }
    }
}
