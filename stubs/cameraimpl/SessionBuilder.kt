// Stand-in for CameraX's session config builder (a camera device; camera-core is not served): its capture
// config builder with tags and capture callbacks.
package cameraimpl

class SessionBuilder {
    val captureConfigBuilder = CaptureConfigBuilder()

    class CaptureConfigBuilder {
        var tagBundle: Any = MutableTagBundle()
        val captureCallbacks = ArrayList<Any>()

        fun addCaptureCallback(callback: Any) {
            captureCallbacks.add(callback)
        }

        fun removeCaptureCallback(callback: Any) {
            captureCallbacks.remove(callback)
        }
    }
}
