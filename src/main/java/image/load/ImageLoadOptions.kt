package image.load

import android.graphics.Bitmap
import com.bumptech.glide.load.MultiTransformation

/** Glide's chain of bitmap transformations under the feed's name. */
typealias ImageLoadOptions = MultiTransformation<Bitmap>
