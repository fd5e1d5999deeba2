// Stand-in for CameraX's capture processing node (a camera device; camera-core is not served): the current
// capture config, the images it is handed and the errors it reports.
package app.camera.capture

import app.dispatch2.ImageProxy

class CaptureNode(val onImage: (ImageProxy) -> Unit, val onError: (CaptureResult) -> Unit) {
    var config: Any? = null

    fun handleImage(proxy: ImageProxy) = onImage(proxy)

    fun notifyError(result: CaptureResult) = onError(result)
}
