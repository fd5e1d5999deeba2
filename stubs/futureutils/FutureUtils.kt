// Stand-in for CameraX's future helpers (camera-core is not served).
package futureutils

import com.google.common.util.concurrent.ListenableFuture
import concurrent.callbacks.CancelableFuture
import concurrent.callbacks.CompleterHandler

object FutureUtils {
    @JvmStatic
    fun immediate(value: Any?): ListenableFuture<Any?> = ImmediateFuture(value)

    /** A future the handler completes through the completer it is given. */
    @JvmStatic
    fun createCompleter(handler: CompleterHandler): ListenableFuture<Any?> = CancelableFuture.getFuture(handler)

    /** The future's outcome; cancelling the returned future leaves the future itself running. */
    @JvmStatic
    fun nonCancellationPropagating(future: com.google.common.util.concurrent.ListenableFuture<*>): ListenableFuture<Any?> =
        object : com.google.common.util.concurrent.ListenableFuture<Any?> by (future as com.google.common.util.concurrent.ListenableFuture<Any?>) {
            override fun cancel(mayInterruptIfRunning: Boolean) = false
        }
}
