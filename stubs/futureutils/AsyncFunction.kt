// Stand-in for CameraX's async function (camera-core is not served): turns an input into a future.
package futureutils

import com.google.common.util.concurrent.N_2

/** A future of any value, as the callers name it. */
typealias AnyFuture = N_2<*>

fun interface AsyncFunction {
    fun apply(input: Any?): AnyFuture
}
