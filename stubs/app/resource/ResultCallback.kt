// CameraX's async function (camera-core is not served): the future of a value from an input.
package app.resource

import com.google.common.util.concurrent.ListenableFuture

fun interface ResultCallback<T> {
    fun applyAsync(input: T): ListenableFuture<*>
}
