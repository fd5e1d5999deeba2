// Stand-in for CameraX's future helpers (camera-core is not served).
package futureutils

import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.N_2
import concurrent.callbacks.CancelableFuture
import concurrent.callbacks.CompleterHandler

object FutureUtils {
    @JvmStatic
    fun immediate(value: Any?): N_2<Any?> = ImmediateFuture(value)

    /** A future the handler completes through the completer it is given. */
    @JvmStatic
    fun createCompleter(handler: CompleterHandler): ListenableFuture<Any?> = CancelableFuture.getFuture(handler)

    /** The future's outcome; cancelling the returned future leaves the future itself running. */
    @JvmStatic
    fun nonCancellationPropagating(future: com.google.common.util.concurrent.ListenableFuture<*>): N_2<Any?> =
        object : N_2<Any?>, com.google.common.util.concurrent.ListenableFuture<Any?> by (future as com.google.common.util.concurrent.ListenableFuture<Any?>) {
            override fun cancel(mayInterruptIfRunning: Boolean) = false
        }
}
