// Stand-in for CameraX's video encoder data space (CameraX is not served; a device): the color
// standard, transfer and range of the encoded frames; UNSPECIFIED leaves them to the codec.
package app.task2

class VideoRenderTarget(@JvmField val standard: Int, @JvmField val transfer: Int, @JvmField val range: Int) {
    companion object {
        @JvmField
        val UNSPECIFIED = VideoRenderTarget(0, 0, 0)
        /** BT.709, SDR video, limited range. */
        @JvmField
        val STANDARD = VideoRenderTarget(1, 3, 2)
    }
}
