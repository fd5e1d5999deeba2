package app.imageloader

import android.graphics.Bitmap

/**
 * Holds the result of a decoded bitmap along with its loading source.
 */
class BitmapResult constructor(
  val bitmap: Bitmap, from: LoadSource,
  dataSize: Int
) : LoadInfo(from, dataSize)
