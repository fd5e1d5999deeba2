// Stand-in for CameraX's video recorder (CameraX is not served; a device): the surface handle and
// listener it is set up with, the audio flag, the future the next setup waits for and the executor
// setups run on. With no camera, binding only keeps the handle and listener.
package app.recorder

import app.dispatch2.AdHandle
import app.listeners.AdListener2
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor

class AdHost(@JvmField val executor: Executor) {
    @JvmField
    var currentHandle: AdHandle? = null
    @JvmField
    var currentListener: AdListener2? = null
    @JvmField
    var gdprConsent = false

    fun bind(handle: AdHandle, listener: AdListener2, retry: Boolean) {
        currentHandle = handle
        currentListener = listener
    }

    fun pendingFuture(): ListenableFuture<*> = Futures.immediateFuture(null)
}
