package app.image.load

import android.graphics.Bitmap
import com.bumptech.glide.load.MultiTransformation

/** Glide's chain of bitmap transformations under the zero page icon loader's name. */
typealias ImageLoadOptions = MultiTransformation<Bitmap>
