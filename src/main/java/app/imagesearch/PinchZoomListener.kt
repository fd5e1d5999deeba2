package app.imagesearch

import android.view.ScaleGestureDetector
import app.dispatch2.ZoomRange
import app.util2.CommonUtils
import crashlytics.ZoomHost

class PinchZoomListener(
    private val zoomController: ZoomHost
) : ScaleGestureDetector.SimpleOnScaleGestureListener() {
    override fun onScale(detector: ScaleGestureDetector): Boolean {
        val scaleFactor = detector.scaleFactor
        val a = zoomController
        // The main-thread check is repeated before each read of the current range.
        CommonUtils.assertMainThread()
        val rangeListener = a.rangeListener
        val current = rangeListener.currentRange() as ZoomRange?
        val f = (if (current != null) current.currentScale() else 1.0f) * scaleFactor
        CommonUtils.assertMainThread()
        val lower = rangeListener.currentRange() as ZoomRange?
        val maxValue = Math.max(f, if (lower != null) lower.minScale() else 1.0f)
        CommonUtils.assertMainThread()
        val upper = rangeListener.currentRange() as ZoomRange?
        a.setScale(Math.min(maxValue, if (upper != null) upper.maxScale() else 1.0f))
        return true
    }
}
