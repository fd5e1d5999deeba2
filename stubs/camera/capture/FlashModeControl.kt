// Stand-in for CameraX's flash and AE mode control (CameraX is not served; this machine has no
// camera): the control is never active, so every mode change is failed with "Camera is not active".
package camera.capture

class FlashModeControl(@JvmField val cameraControl: CameraControl) {
    @JvmField var aeModeListener: AeModeResultListener? = null
    @JvmField var externalFlashAeModeEnabled = false
    @JvmField var active = false

    /** The capture session's settings and the listeners of its capture results. */
    class CameraControl {
        @JvmField val sessionCallback = SessionCallback()
        private var sessionUpdateId = 0L

        /** Asks for the session to be set up again; returns the id of that update. */
        fun updateSessionConfig(): Long = ++sessionUpdateId

        fun addCaptureResultListener(listener: Any?) {
            sessionCallback.resultListeners.add(listener)
        }
    }

    class SessionCallback {
        @JvmField val resultListeners = HashSet<Any?>()
    }
}
