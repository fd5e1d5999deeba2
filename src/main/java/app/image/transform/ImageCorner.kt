package app.image.transform

/** Glide's rounded-corner transformation under the zero page icon loader's name. */
typealias ImageCorner = com.bumptech.glide.load.resource.bitmap.RoundedCorners
