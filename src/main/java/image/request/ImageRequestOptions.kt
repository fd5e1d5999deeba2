package image.request

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

/** Glide request options in the builder form the suggestion row's icon load uses. */
class ImageRequestOptions : RequestOptions() {
    fun diskStrategy(strategy: DiskCacheStrategy): ImageRequestOptions {
        diskCacheStrategy(strategy)
        return this
    }

    override fun placeholder(resourceId: Int): ImageRequestOptions {
        super.placeholder(resourceId)
        return this
    }

    fun build(): ImageRequestOptions = this
}
