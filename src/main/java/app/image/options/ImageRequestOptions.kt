package app.image.options

import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

/**
 * Glide request options under the names the zero page's icon loader uses: the size, the disk
 * cache strategy, the placeholder and the decode format.
 */
class ImageRequestOptions : RequestOptions() {
    fun setSize(width: Int, height: Int): ImageRequestOptions {
        override(width, height)
        return this
    }

    fun setDiskStrategy(strategy: DiskCacheStrategy): ImageRequestOptions {
        diskCacheStrategy(strategy)
        return this
    }

    fun setPlaceholder(resourceId: Int): ImageRequestOptions {
        placeholder(resourceId)
        return this
    }

    /** Decodes in Glide's default format. */
    fun format(): ImageRequestOptions {
        format(DecodeFormat.DEFAULT)
        return this
    }
}
