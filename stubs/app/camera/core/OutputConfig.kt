// Stand-in for CameraX's use-case output config (CameraX is not served): its target rotation.
package app.camera.core

class OutputConfig(private val targetRotation: Int? = null) {
    /** The configured target rotation, or [default] when none is set. */
    fun getTargetRotation(default: Int): Int = targetRotation ?: default
}
