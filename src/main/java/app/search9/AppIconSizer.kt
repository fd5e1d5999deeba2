/*
 * Estimates how far in from the icon's edge a package's opaque icon shape begins, scaled to a
 * reference size in dp. The icon is rendered at four times that size, and the top row of pixels is
 * binary-searched for where alpha crosses 128. Results are cached by reference size alone, so
 * later calls for other packages reuse the first answer.
 */
package app.search9

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.util.SparseArray

object AppIconSizer {

    val sizeCache = SparseArray<Float>()

    fun getIconScale(context: Context, referenceSizeDp: Int, packageName: String): Float {
        sizeCache.get(referenceSizeDp)?.let { return it }
        return try {
            val icon = context.packageManager.getApplicationIcon(packageName)
            val renderSize = referenceSizeDp * 4
            icon.setBounds(0, 0, renderSize, renderSize)
            val bitmap = Bitmap.createBitmap(renderSize, renderSize, Bitmap.Config.ARGB_8888)
            icon.draw(Canvas(bitmap))

            // A visible top-left pixel means the shape reaches the corner, so a fixed quarter of
            // the reference size is returned.
            if (Color.alpha(bitmap.getPixel(0, 0)) > 0) {
                bitmap.recycle()
                return (referenceSizeDp * 0.25f).also { sizeCache.put(referenceSizeDp, it) }
            }

            // Binary search along the top row for where the icon's opaque shape begins.
            var innerEdge = renderSize / 2
            var outerEdge = 0
            // The span is at most half the render width, so fourteen halvings always narrow it to
            // adjacent pixels. For 48 dp the render is 192 pixels and the span is 96.
            repeat(14) {
                val x = (outerEdge + innerEdge) / 2
                val alpha = Color.alpha(bitmap.getPixel(x, 0))
                if (alpha >= 128) innerEdge = x else outerEdge = x
            }
            bitmap.recycle()
            val innerEnd = (outerEdge + innerEdge) / 2f
            (innerEnd / renderSize.toFloat() * referenceSizeDp).also { sizeCache.put(referenceSizeDp, it) }
        } catch (e: Exception) {
            (referenceSizeDp * 0.25f).also { sizeCache.put(referenceSizeDp, it) }
        }
    }
}
