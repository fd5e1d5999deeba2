// Stand-in for CameraX's video encoder config supplier over encoder profiles (CameraX is not served;
// a device): the profiles' config is not read here, so it gives the default supplier's config.
package app.suppliers

import app.encoder.DefaultConfigSupplier
import app.encoderconfig.EncoderConfig
import java.util.function.Supplier

class ConfigSupplier(
    mimeType: String,
    timebase: Any?,
    videoSpec: Any?,
    resolution: android.util.Size?,
    private val profiles: Any?,
    dynamicRange: Any?,
    frameRateRange: android.util.Range<Int>?,
    private val kind: Int,
) : Supplier<EncoderConfig> {
    private val defaults = DefaultConfigSupplier(mimeType, timebase, videoSpec, resolution, dynamicRange, frameRateRange)

    override fun get(): EncoderConfig = defaults.get()
}
