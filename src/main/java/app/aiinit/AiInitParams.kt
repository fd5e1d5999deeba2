package app.aiinit

import app.featureconfig.FeatureSettings
import app.model2.Channel

/**
 * What the AI engine is set up with for one channel: its result callback and handler, and the
 * feature settings read from the remote config.
 */
class AiInitParams(
    val channel: Channel,
    val callback: Any,
    val handler: Any,
    val featureSettings: FeatureSettings
)
