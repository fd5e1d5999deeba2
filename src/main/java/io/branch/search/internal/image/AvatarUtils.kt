package io.branch.search.internal.image

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable

/**
 * Sizes and draws the letter-tile avatars into bitmaps.
 */
internal object AvatarUtils {
    fun dpToPx(resources: Resources, dp: Int): Int = resources.dpToPx(dp)

    /** [drawable] drawn over the whole of a new [width] by [height] bitmap. */
    fun createBitmap(drawable: Drawable, width: Int, height: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(Canvas(bitmap))
        return bitmap
    }
}
