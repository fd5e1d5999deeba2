package app.blur

import app.theme.WindowBlurConfig

/** The blur to apply, taken from a window blur config. */
class BlurParams(config: WindowBlurConfig) {
    @JvmField val blurRadius: Int = config.radius
}
