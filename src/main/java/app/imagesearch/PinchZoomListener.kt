/*
 * Turns pinch gestures into camera zoom: each scale step multiplies the controller's current zoom
 * ratio by the gesture's scale factor, then clamps the result between the zoom state's minimum and
 * maximum.
 */
package app.imagesearch

import android.view.ScaleGestureDetector
import androidx.camera.core.ZoomState
import app.util2.CommonUtils
import androidx.camera.view.CameraController

class PinchZoomListener(
    private val zoomController: CameraController
) : ScaleGestureDetector.SimpleOnScaleGestureListener() {
    override fun onScale(detector: ScaleGestureDetector): Boolean {
        val scaleFactor = detector.scaleFactor
        val a = zoomController
        CommonUtils.assertMainThread()
        val rangeListener = a.zoomState
        val current = rangeListener.value
        val f = (if (current != null) current.zoomRatio else 1.0f) * scaleFactor
        CommonUtils.assertMainThread()
        val lower = rangeListener.value
        // Example: ratio 2.0 times scale 1.5 gives 3.0, and with bounds 1.0 to 2.5 the ratio set
        // is 2.5. If no zoom state is published, every value falls back to 1.0, so 1.0 is set.
        val maxValue = Math.max(f, if (lower != null) lower.minZoomRatio else 1.0f)
        CommonUtils.assertMainThread()
        val upper = rangeListener.value
        a.setZoomRatio(Math.min(maxValue, if (upper != null) upper.maxZoomRatio else 1.0f))
        return true
    }
}
