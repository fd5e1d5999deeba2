// Stand-in for CameraX's device-rotation listener of a camera controller (CameraX is not served; no
// camera here): DeferredTask kind 9 hands each new rotation to the controller's use cases.
package crashlytics

import android.util.Rational
import java.util.concurrent.atomic.AtomicBoolean

class OrientationObserver(@JvmField val provider: Provider) {
    @JvmField
    val enabled = AtomicBoolean(false)

    class Provider(@JvmField val controller: Controller)

    class Controller(
        @JvmField val preview: UseCase,
        @JvmField val imageCapture: ImageCapture,
        @JvmField val videoCapture: UseCase
    ) {
        @JvmField
        var targetRotation = 0
    }

    /** A use case whose target rotation follows the device. */
    open class UseCase {
        @JvmField
        var rotation = 0

        /** Whether the rotation changed. */
        fun updateRotation(newRotation: Int): Boolean {
            if (rotation == newRotation) return false
            rotation = newRotation
            return true
        }

        /** Re-creates the preview surface for the new rotation; no surface exists here. */
        fun updateSurface() {}

        /** Re-creates the video stream for the new rotation; no stream exists here. */
        fun updateStream() {}
    }

    class ImageCapture : UseCase() {
        @JvmField
        var outputConfig: Any? = null
        @JvmField
        var cropRatio: Rational? = null
    }
}
