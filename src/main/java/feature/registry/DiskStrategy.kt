package feature.registry

import com.bumptech.glide.load.engine.DiskCacheStrategy

/**
 * The disk cache strategy of the app's image loads: Glide's automatic choice.
 */
object DiskStrategy {
    @JvmField
    val defaultStrategy: DiskCacheStrategy = DiskCacheStrategy.AUTOMATIC

    @JvmField
    val STANDARD: DiskCacheStrategy = DiskCacheStrategy.AUTOMATIC
}
