// Stand-in for CameraX's take-picture request (a camera device; camera-core is not served): whether it was
// aborted, its capture request's completion, and the holder its results go to.
package camera.capture

import com.google.common.util.concurrent.SettableFuture

class CaptureTask(val holder: CaptureExecutorHolder) {
    var aborted = false
    var finished = false
    val captureRequest = CaptureRequest()

    fun finish() {
        finished = true
    }

    class CaptureRequest {
        val completionFuture: SettableFuture<Any?> = SettableFuture.create()
    }
}
