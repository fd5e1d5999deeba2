// Stand-in for CameraX's video encoder config and its builder (CameraX is not served; a device).
package app.encoderconfig

import app.task2.VideoRenderTarget

data class EncoderConfig(
    val mimeType: String,
    val profile: Int,
    val inputTimebase: Any?,
    val resolution: android.util.Size?,
    val colorFormat: Int,
    val dataSpace: VideoRenderTarget,
    val frameRate: Int,
    val captureFrameRate: Int,
    val keyFrameInterval: Int,
    val bitrate: Int,
)

class EncoderConfigBuilder {
    var mimeType = ""
    var profile = -1
    var inputTimebase: Any? = null
    var resolution: android.util.Size? = null
    var colorFormat = 0
    var dataSpace = VideoRenderTarget.UNSPECIFIED
    var frameRate = 0
    var captureFrameRate = 0
    var keyFrameInterval = 0
    var bitrate = 0

    /**
     * Fields never set build as they stand, such as an empty mime type; CameraX's builder throws
     * on missing required properties.
     */
    fun build() = EncoderConfig(mimeType, profile, inputTimebase, resolution, colorFormat, dataSpace,
        frameRate, captureFrameRate, keyFrameInterval, bitrate)
}
