package M2

/** Glide's center-crop transformation under the name the feed's icon loads use. */
typealias h_2 = com.bumptech.glide.load.resource.bitmap.CenterCrop
