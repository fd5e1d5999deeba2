// Stand-in for CameraX's Futures.propagate (androidx.camera.core.impl.utils.futures, not served by Maven Central).
package L

import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import concurrent.callbacks.Completer
import java.util.concurrent.CancellationException

object Tasks {
    /**
     * Once the future is done, hands its value, failure or cancellation on to the completer.
     */
    @JvmStatic
    fun propagate(future: ListenableFuture<*>?, completer: Completer<*>) {
        @Suppress("UNCHECKED_CAST")
        val target = completer as Completer<Any?>
        if (future == null) {
            target.set(null)
            return
        }
        @Suppress("UNCHECKED_CAST")
        Futures.addCallback(future as ListenableFuture<Any?>, object : FutureCallback<Any?> {
            override fun onSuccess(result: Any?) {
                target.set(result)
            }

            override fun onFailure(t: Throwable) {
                if (t is CancellationException) {
                    target.setCancelled()
                } else {
                    target.setException(t)
                }
            }
        }, MoreExecutors.directExecutor())
    }
}
