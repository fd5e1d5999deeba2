package io.branch.search.internal.image.reshape

import android.graphics.Bitmap

/**
 * Extra features of the shape handling: debug logging and debug images.
 */
interface ShapeDelegate {
    fun isDebugEnabled(): Boolean

    fun saveDebugImage(bitmap: Bitmap, filename: String)
}
