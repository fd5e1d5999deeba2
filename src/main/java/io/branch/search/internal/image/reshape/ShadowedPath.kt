package io.branch.search.internal.image.reshape

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Region
import android.graphics.RegionIterator
import android.graphics.Shader
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.ColorDrawable
import androidx.core.graphics.withScale
import kotlin.math.roundToInt

/**
 * A class that takes a source bitmap and a mask shape and returns a combined image.
 *
 * @property path the shape to mask the image with, in a 100x100 space.
 * @param shadowEnabled whether to add a drop shadow to the masked image.
 */
internal class ShadowedPath private constructor(
    private val path: Path,
    private val shadowEnabled: Boolean
) {

    // A paint cache to avoid unnecessary memory allocations.
    private val paintCache = ThreadLocal<Paint>()
    /**
     * The shader, mask filter and alpha of this paint change while drawing, so each thread gets
     * its own instance instead of sharing one.
     */
    private val paint: Paint get() = paintCache.run { get() ?: Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG).also { set(it) } }

    /**
     * Creates a bitmap out of [bitmap] masked by [path], optionally with a drop shadow.
     * The provided source bitmap is not recycled; that is left to the caller.
     * The result has the same size as the source bitmap.
     */
    fun applyShadow(bitmap: Bitmap): Bitmap {
        // Prepare the source shader.
        val shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)

        // Map the bitmap onto the 100x100 space of the path.
        val shaderMatrix = Matrix()
        // The shader maps bitmap pixels into the path's 100x100 space, and the canvas later scales
        // back by width / 100. For a 200px wide bitmap that is 0.5, then 2, so pixels land 1:1.
        val tmpHScale = 100f / bitmap.width
        val tmpVScale = 100f / bitmap.height
        shaderMatrix.preScale(tmpHScale, tmpVScale, 0f, 0f)
        shader.setLocalMatrix(shaderMatrix)

        // The size of the dst bitmap is the same as with the source bitmap.
        val dst = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val dstCanvas = Canvas(dst)
        val paint = paint

        // Render the shadow to existing dst.
        if (shadowEnabled) {
            // Draws the path-shaped silhouette at 95% around the center. The icon is later drawn
            // at the same 95%, so the shadow lines up with it.
            dstCanvas.withScale(0.95f, 0.95f, bitmap.width / 2f, bitmap.height / 2f) {
                paint.shader = shader
                scale(bitmap.width / 100f, bitmap.height / 100f, 0f, 0f)
                drawPath(path, paint)
            }

            // Obtain a blurred bitmap that represents the alpha mask of the icon path we just drew.
            val offsetXY = IntArray(2)
            paint.shader = null
            // The blur radius is 3.5% of the height, e.g. 3.5px for a 100px bitmap.
            paint.maskFilter = BlurMaskFilter(bitmap.height * 0.035f, BlurMaskFilter.Blur.NORMAL)
            // offsetXY receives the position for the blurred mask, because the blur spreads past
            // the silhouette.
            val mask = dst.extractAlpha(paint, offsetXY)
            // Only the shadow should remain, so the silhouette is cleared.
            dst.eraseColor(Color.TRANSPARENT)
            paint.maskFilter = null

            // Draw two shades of shadow, the second one shifted down.
            paint.alpha = 25
            dstCanvas.drawBitmap(mask, offsetXY[0].toFloat(), offsetXY[1].toFloat(), paint)
            paint.alpha = 7
            // The fainter copy is shifted down by 1/48 of the height, e.g. 2px for a 96px bitmap.
            dstCanvas.drawBitmap(
                mask,
                offsetXY[0].toFloat(),
                offsetXY[1].toFloat() + (bitmap.height * 0.020833334f),
                paint
            )
            // Unlike withScale, this scale persists, so the icon below is drawn at the
            // silhouette's 95% size.
            dstCanvas.scale(0.95f, 0.95f, bitmap.width / 2f, bitmap.height / 2f)
            // Restores full opacity, because the cached paint is reused by later calls.
            paint.alpha = 255
        }

        // Draw the masked source bitmap.
        paint.shader = shader
        dstCanvas.scale(bitmap.width / 100f, bitmap.height / 100f, 0f, 0f)
        dstCanvas.drawPath(path, paint)

        // Clean up things.
        paint.shader = null
        dstCanvas.setBitmap(null)
        return dst
    }

    companion object {

        /**
         * Returns a new [ShadowedPath] for the current system's icon mask,
         * or for a rounded square if that mask does not fill its bounds.
         */
        fun create(shape: Boolean): ShadowedPath {
            val visualSize = 100f.roundToInt()
            val p = AdaptiveIconDrawable(
                ColorDrawable(Color.TRANSPARENT),
                ColorDrawable(Color.TRANSPARENT)
            ).apply {
                setBounds(0, 0, visualSize, visualSize)
            }.iconMask

            // Use the system mask only if it reaches the edges and covers most of the area.
            val maskRegion = Region()
            maskRegion.setPath(p, Region(0, 0, visualSize, visualSize))
            val regionBounds = maskRegion.bounds
            val area = computeArea(maskRegion)
            // Each edge must lie within 1 unit of the border, and the mask must cover more than
            // 8000 of the 10000 cells. A full circle covers about 78.5%, so it gets the rounded
            // square.
            val path = if (
                regionBounds.left <= 1f &&
                regionBounds.top <= 1f &&
                regionBounds.right >= visualSize - 1f &&
                regionBounds.bottom >= visualSize - 1f &&
                area.toFloat() / (visualSize * visualSize) > 0.8f
            ) p else {
                Path().also { it.addRoundRect(0f, 0f, 100f, 100f, 20f, 20f, Path.Direction.CCW) }
            }
            // The shape flag is passed on as shadowEnabled.
            return ShadowedPath(path, shape)
        }

        /**
         * Compute the area for a [region].
         */
        private fun computeArea(region: Region): Int {
            // Region rectangles do not overlap, so their sum is the area. An empty region gives 0.
            var area = 0
            val iter = RegionIterator(region)
            val r = Rect()
            while (iter.next(r)) {
                area += r.width() * r.height()
            }
            return area
        }
    }
}
