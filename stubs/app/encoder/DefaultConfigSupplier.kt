// Stand-in for CameraX's default video encoder config supplier (CameraX is not served; a device):
// the encoder config of the request, with the stand-in's default bitrate, frame rate and key frame interval.
package app.encoder

import app.encoderconfig.EncoderConfig
import app.task2.VideoRenderTarget
import java.util.function.Supplier

class DefaultConfigSupplier(
    private val mimeType: String,
    private val timebase: Any?,
    private val videoSpec: Any?,
    private val resolution: android.util.Size?,
    private val dynamicRange: Any?,
    private val frameRateRange: android.util.Range<Int>?,
) : Supplier<EncoderConfig> {
    override fun get(): EncoderConfig {
        val frameRate = frameRateRange?.upper ?: 30
        return EncoderConfig(mimeType, -1, timebase, resolution, 0x7f000789, VideoRenderTarget.UNSPECIFIED,
            frameRate, frameRate, 1, (resolution?.width ?: 0) * (resolution?.height ?: 0) * frameRate / 4)
    }
}
