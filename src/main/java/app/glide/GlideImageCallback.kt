package app.glide

/**
 * What an image load reports to once the image is in, by kind. Kind 3: the result page (first),
 * the key its pending load is kept under (second) and the container the image belongs to (third).
 */
class GlideImageCallback(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val kind: Int
)
