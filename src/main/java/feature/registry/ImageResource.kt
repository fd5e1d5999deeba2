package feature.registry

import com.bumptech.glide.load.engine.GlideException

/** The model of a failed image load and Glide's reason for the failure. */
class ImageResource(val model: Any?, val error: GlideException?)
