// Stand-in for CameraX's camera2 capture session (CameraX is not served; no camera here): the state
// that DeferredTask kind 13 reads to close its surfaces after a device error.
package camera.capture

class CaptureSession {
    @JvmField
    val lock = Any()
    @JvmField
    var deferrableSurfaces: List<*>? = null
    private var opened = false

    fun isOpened(): Boolean = opened

    fun debugLog(message: String) {
        logging.Logger.debug("CaptureSession", message)
    }
}
