// Stand-in for CameraX's async function (camera-core is not served): turns an input into a future.
package futureutils

import com.google.common.util.concurrent.ListenableFuture

/** A future of any value, as the callers name it. */
typealias AnyFuture = ListenableFuture<*>

fun interface AsyncFunction {
    fun apply(input: Any?): AnyFuture
}
