package image.bitmap

/** Glide's rounded-corner transformation under the feed's name. */
typealias ImageCorner = com.bumptech.glide.load.resource.bitmap.RoundedCorners
