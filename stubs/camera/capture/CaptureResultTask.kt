// Stand-in for CameraX's in-memory capture result delivery (a camera device; camera-core is not served):
// this app saves pictures to a file, so an in-memory image (kind 1) is only closed; a bitmap (kind 2) is dropped.
package camera.capture

import app.dispatch2.ImageProxy

class CaptureResultTask(val holder: CaptureExecutorHolder, val result: Any?, val kind: Int) : Runnable {
    override fun run() {
        if (kind == 1) (result as ImageProxy).close()
    }
}
