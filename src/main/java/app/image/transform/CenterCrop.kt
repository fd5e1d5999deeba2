package app.image.transform

/** Glide's center-crop transformation under the zero page icon loader's name. */
typealias CenterCrop = com.bumptech.glide.load.resource.bitmap.CenterCrop
