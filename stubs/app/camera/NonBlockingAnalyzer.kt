// Stand-in for CameraX's non-blocking image analyzer (CameraX is not served; a device): the image
// posted for analysis and the newest one cached while it waits, under one lock.
package app.camera

abstract class NonBlockingAnalyzer {
    @JvmField
    val lock = Any()
    @JvmField
    var postedImage: Any? = null
    @JvmField
    var cachedImage: Any? = null

    abstract fun analyze(image: Any)
}
