// Stand-in for CameraX's surface request (CameraX is not served; a device): what a video surface is
// asked for (dynamic range, resolution, frame rate range) and whether it was served already.
package app.camera

class SurfaceHolderWrapper(
    @JvmField val resolution: android.util.Size?,
    @JvmField val dynamicRange: Any?,
    @JvmField val frameRateRange: android.util.Range<Int>?,
) {
    @JvmField
    var serviced = false

    fun isServiced(): Boolean = serviced
}
