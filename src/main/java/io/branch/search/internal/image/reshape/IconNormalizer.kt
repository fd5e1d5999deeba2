package io.branch.search.internal.image.reshape

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.Log
import java.nio.Buffer
import java.nio.ByteBuffer
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * This is a class which computes how much an icon should be scaled and what its offset should be to
 * be put into a standard icon template, and which [IconShape] the icon is closest to.
 *
 * The icon is drawn into an alpha bitmap whose sides are at most [iconSize]. The first and last opaque
 * pixel of each row give the icon bounds and its outline; the outline area relative to the bounds gives
 * the scale. Each shape path is then drawn over the icon, and the shape leaving the fewest icon pixels
 * uncovered is picked.
 *
 * @param delegate Provides a mechanism to debug into the results of normalization.
 * @param iconSize largest side length of the bitmap used for the computation.
 */
@Suppress("Detekt.ClashingOverloadWithDefaultValues", "Detekt.UnnecessaryLet")
internal class IconNormalizer(
    private val iconSize: Int,
    private val delegate: ShapeDelegate
) {
    companion object {

        /**
         * Makes the row edges in [pts] between [top] and [bottom] convex, bending towards [direction].
         */
        private fun smoothCurve(pts: FloatArray, direction: Int, top: Int, bottom: Int) {
            // grad[k] keeps the slope of the chord drawn through row k, for the walk-back to
            // compare against.
            val grad = FloatArray(pts.size - 1)
            var prevGradient = Float.MAX_VALUE
            var prevZero = -1
            // Rows holding -1 have no opaque pixel and never become chord ends. Such rows lying
            // between two chord ends are overwritten with interpolated values.
            for (i in top + 1..bottom) {
                if (pts[i] <= -1) {
                    continue
                }
                // The first valid row after top starts its chord at top, which always has an
                // opaque pixel.
                if (prevGradient == Float.MAX_VALUE) {
                    prevZero = top
                } else {
                    val newGradient = (pts[i] - pts[prevZero]) / (i - prevZero)
                    val badSlope = newGradient - prevGradient
                    // For the start edge (direction 1) the slope must not decrease, and for the
                    // end edge (-1) it must not increase. Otherwise earlier chord ends are
                    // dropped.
                    if (badSlope * direction < 0) {
                        // Walk back until the slope towards this point bends the right way
                        while (prevZero > top) {
                            prevZero--
                            val checkGradient = (pts[i] - pts[prevZero]) / (i - prevZero)
                            val compGradDiff = checkGradient - grad[prevZero]
                            if (compGradDiff * direction >= 0) {
                                break
                            }
                        }
                    }
                }
                prevGradient = (pts[i] - pts[prevZero]) / (i - prevZero)
                // Every row from the chord start up to row i lies on the straight line to row i,
                // so each edge ends up convex.
                var k = prevZero
                while (k < i) {
                    grad[k] = prevGradient
                    pts[k] = (k - prevZero) * prevGradient + pts[prevZero]
                    k++
                }
                prevZero = i
            }
        }

        /**
         * circleArea is the smoothed icon area, sd1 the bounds area and sd2 the bitmap area. For
         * example, a fully filled 80x80 bounds in a 100x100 bitmap gives step0 = 1, step1 = 0.64
         * and sqrt(1 / 0.64) = 1.25, equal to baseScale.
         */
        private fun computeScaleFactor(circleArea: Float, sd1: Float, sd2: Float): Float {
            // PI / 4 is the area of a circle relative to its bounding square.
            val step0 = if (circleArea / sd1 < Math.PI.toFloat() / 4) {
                // Below PI / 4 a flat 0.8 is used. At a fill of 0.9 the formula gives about 0.907.
                0.8f
            } else {
                (1 - circleArea / sd1) * -0.9319585f + 1f
            }
            val step1 = circleArea / sd2

            val baseScale = sqrt(sd2 / sd1)
            // The result stays within 10% of the bounds-to-bitmap scale and always within 0.8 to
            // 2.
            return sqrt(step0 / step1).coerceIn(0.9f * baseScale, baseScale * 1.1f).coerceIn(0.8f, 2f)
        }
    }

    /**
     * Whether debugging is enabled for this class.
     *
     * Delegates to the provider we use.
     */
    val isDebugEnabled: Boolean get() = delegate.isDebugEnabled()

    /**
     * XOR keeps only pixels where the icon and the shape disagree. The ALPHA_8 target stores alpha
     * only, so the red colour has no effect.
     */
    private val xorPaint = Paint().apply {
        @Suppress("SpellCheckingInspection")
        color = Color.RED
        style = Paint.Style.FILL
        xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
    }

    /**
     * CLEAR erases a band along the shape outline so anti-aliased edge mismatch is not counted.
     * Width is 3% of iconSize but at least 2 px: 48 gives 2 and 200 gives 6.
     */
    private val strokePaint = Paint().apply {
        strokeWidth = (iconSize * 0.03f).coerceAtLeast(2f)
        style = Paint.Style.STROKE
        color = Color.BLACK
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    private val clearPaint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val bounds = Rect()

    private val shapePath = Path()
    private val frameRectPath = Path()
    private val roundRectPath = Path()
    private val scaleMatrix = Matrix()

    /**
     * Draws [shape] over the icon bounds and returns the share of icon pixels it leaves uncovered.
     */
    private fun computeShapeError(
        shape: IconShape,
        bmp: Bitmap,
        canvas: Canvas,
        pixels: ByteArray
    ): Float {
        // Assumes an icon that is designed for a 1:1 icon shape, and the bounding box
        // of the foreground path defines the edge for a 100x100 icon.
        if (abs(bounds.width().toFloat() / bounds.height() - 1) > 0.05f) {
            if (isDebugEnabled) {
                Log.d("IconNormalizer", "Not same as mask shape because width != height. ${bounds.width().toFloat() / bounds.height()}")
            }
            // Bounds that are not square, such as 100x106 (ratio 0.943), get the worst error, 1.
            return 1f
        }

        // x and y are scaled separately so the 100x100 shape covers the bounds exactly.
        val shapeToSize = bounds.width() / 100f
        val sizeToShape = bounds.height() / 100f
        scaleMatrix.reset()
        scaleMatrix.setScale(shapeToSize, sizeToShape)
        scaleMatrix.postTranslate(bounds.left.toFloat(), bounds.top.toFloat())
        shape.path.transform(scaleMatrix, shapePath)

        if (isDebugEnabled) {
            delegate.saveDebugImage(bmp.copy(Bitmap.Config.ARGB_8888, false), "isShape_${shape.name}_0bmp.png")
        }

        // Each step below draws onto bmp, so the icon must be redrawn before another shape is
        // tested.
        canvas.drawPath(shapePath, xorPaint)

        if (isDebugEnabled) {
            delegate.saveDebugImage(bmp.copy(Bitmap.Config.ARGB_8888, false), "isShape_${shape.name}_1path.png")
        }

        canvas.drawPath(shapePath, strokePaint)

        if (isDebugEnabled) {
            delegate.saveDebugImage(bmp.copy(Bitmap.Config.ARGB_8888, false), "isShape_${shape.name}_2outline.png")
        }

        // The area between the bounds rectangle and a rounded rect with 20% corner radii is
        // cleared, so the corners never count toward the error.
        frameRectPath.rewind()
        frameRectPath.addRect(bounds.left.toFloat(), bounds.top.toFloat(), bounds.right.toFloat(), bounds.bottom.toFloat(), Path.Direction.CCW)
        roundRectPath.rewind()
        roundRectPath.addRoundRect(bounds.left.toFloat(), bounds.top.toFloat(), bounds.right.toFloat(), bounds.bottom.toFloat(), 0.2f * bounds.width(), 0.2f * bounds.height(), Path.Direction.CCW)
        frameRectPath.op(roundRectPath, Path.Op.DIFFERENCE)

        canvas.drawPath(frameRectPath, strokePaint)
        canvas.drawPath(frameRectPath, clearPaint)

        return computeFilledRatio(bmp, pixels)
    }

    /**
     * Returns the share of pixels inside [bounds] whose alpha is above 60.
     * @param bmp alpha map bmp.
     * @param pixels alpha pixels
     */
    private fun computeFilledRatio(bmp: Bitmap, pixels: ByteArray): Float {
        // pixels must hold width * height bytes. The scan assumes one byte per pixel with rows
        // bmp.width apart.
        val buffer = ByteBuffer.wrap(pixels)
        (buffer as Buffer).rewind()
        bmp.copyPixelsToBuffer(buffer)
        var index = bmp.width * bounds.top
        var xOffset: Int
        var maskArea = 0 // pixels still visible inside the bounds
        for (y in bounds.top until bounds.bottom) {
            xOffset = bounds.left
            index += xOffset
            while (xOffset < bounds.right) {
                // 60 is a looser cut than the 220 used for bounds, so faint leftovers still count
                // as error.
                if ((pixels[index].toInt() and 0xFF) > 60) {
                    maskArea++
                }
                index++
                xOffset++
            }
            index += (bmp.width) - bounds.right
        }
        return maskArea.toFloat() / (bounds.width() * bounds.height())
    }

    /**
     * Computes the scale, offsets and shape of the given icon.
     * @param bmp The icon to normalize.
     */
    @Synchronized
    fun normalize(bmp: Bitmap): IconNormalizationResult {
        // Calls are serialized because bounds, the paths, the matrix and the paints are shared
        // instance state. A zero side falls back to iconSize.
        var width = if (bmp.width > 0) bmp.width else iconSize
        var height = if (bmp.height > 0) bmp.height else iconSize

        // Only shrinks, keeping the aspect ratio with integer division: with iconSize 48, a
        // 200x100 icon becomes 48x24.
        if (width > iconSize || height > iconSize) {
            val maxSide = max(width, height)
            width = width * iconSize / maxSide
            height = iconSize * height / maxSide
        }

        val axis = ByteArray(width * height)
        val convertedBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8)
        val canvas = Canvas(convertedBmp)

        val startArray = FloatArray(height)
        val endArray = FloatArray(height)

        canvas.drawBitmap(bmp, null, Rect(0, 0, width, height), bitmapPaint)

        if (isDebugEnabled) {
            delegate.saveDebugImage(convertedBmp.copy(Bitmap.Config.ARGB_8888, false), "getScale_0bmp.png")
        }

        val buffer = ByteBuffer.wrap(axis)
        (buffer as Buffer).rewind()
        convertedBmp.copyPixelsToBuffer(buffer)

        // Overall bounds of the icon: top is the first row with an opaque pixel, bottom the last.
        var top = -1
        var bottom = -1
        var left = width + 1
        var right = -1
        var index = 0
        var isFullRectangle = true

        for (y in 0 until height) {
            var rowStart = -1
            var rowEnd = -1
            for (x in 0 until width) {
                val alpha = axis[index++].toInt() and 0xFF
                // Only alpha above 220 counts as icon. Any pixel at or below it rules out the
                // full-rectangle shortcut.
                if (alpha > 220) {
                    if (rowStart == -1) {
                        rowStart = x
                    }
                    rowEnd = x
                } else {
                    isFullRectangle = false
                }
            }

            startArray[y] = rowStart.toFloat()
            endArray[y] = rowEnd.toFloat()

            if (rowStart == -1) continue
            if (top == -1) {
                top = y
            }
            left = left.coerceAtMost(rowStart)
            right = right.coerceAtLeast(rowEnd)
            bottom = y
        }

        if (top == -1 || right == -1) {
            return IconNormalizationResult.DEFAULT
        }
        if (isFullRectangle) {
            if (isDebugEnabled) {
                Log.v("IconNormalizer", "Full frame square found, exiting early")
            }
            return IconNormalizationResult(1f, 0, 0, IconShape.SQUARE)
        }

        smoothCurve(startArray, 1, top, bottom)
        smoothCurve(endArray, -1, top, bottom)

        var area = 0f
        for (i in 0 until height) {
            if (startArray[i] <= -1f) continue
            // Spans are inclusive, so a row from 10 to 19 adds 10.
            area += endArray[i] - startArray[i] + 1
        }

        bounds.left = left
        bounds.right = right
        bounds.top = top
        bounds.bottom = bottom

        // Redraws the smoothed icon outline as one horizontal span per row.
        fun drawRowSpans() {
            convertedBmp.eraseColor(Color.TRANSPARENT)
            for (y in 0 until height) {
                if (startArray[y] != -1f && endArray[y] != -1f && startArray[y] != endArray[y]) {
                    canvas.drawRect(startArray[y], y.toFloat(), endArray[y], y + 1f, bitmapPaint)
                }
            }
        }

        var ratio = 1f
        var shapeError1 = 1f
        var shapeError2 = 1f
        var shapeError3 = 1f
        // The circle is tested against the raw alpha bitmap. Later shapes are tested against the
        // smoothed row spans, redrawn each time because computeShapeError overwrites the bitmap.
        ratio = computeShapeError(IconShape.CIRCLE, convertedBmp, canvas, axis)

        // A shape is tested only when the previous one was no near match (0.005 or less) and,
        // where an upper limit is given, not too far off. Untested errors stay 1.
        if (ratio in 0.005f..0.25f) {
            drawRowSpans()
            shapeError1 = computeShapeError(IconShape.SQUARE, convertedBmp, canvas, axis)

            if (shapeError1 > 0.005f) {
                drawRowSpans()
                shapeError2 = computeShapeError(IconShape.ROUNDED_SQUARE, convertedBmp, canvas, axis)

                if (shapeError2 in 0.005f..0.035f) {
                    drawRowSpans()

                    shapeError3 = computeShapeError(IconShape.SQUIRCLE, convertedBmp, canvas, axis)
                }
            }
        }

        if (isDebugEnabled) {
            Log.v("IconNormalizer", "Shape check $ratio $shapeError2 $shapeError1 $shapeError3")
        }

        // Starting the fold at 0.005 means only an error below 0.5% can win. Otherwise the minimum
        // stays 0.005 and the shape is UNKNOWN, unless an error equals it exactly. Ties go to the
        // first matching branch.
        val path = floatArrayOf(ratio, shapeError2, shapeError1, shapeError3).fold(0.005f) { bestRatio, currentRatio ->
            min(bestRatio, currentRatio)
        }.let { minRatio ->
            when (minRatio) {
                ratio -> IconShape.CIRCLE
                shapeError2 -> IconShape.ROUNDED_SQUARE
                shapeError1 -> IconShape.SQUARE
                shapeError3 -> IconShape.SQUIRCLE
                else -> IconShape.UNKNOWN
            }
        }

        val scale = computeScaleFactor(area, ((right + 1 - left) * (bottom + 1 - top)).toFloat(), (height * width).toFloat())

        // Twice the gap between the icon centre and the bitmap centre. Width 100, left 10 and
        // right 79 give 10, for a centre shift of 5.
        val offsetX = width - 1 - right - left  // horizontalCenter
        val offsetY = height - 1 - bottom - top // verticalCenter

        // The canvas is detached before its bitmap is recycled.
        canvas.setBitmap(null)
        convertedBmp.recycle()
        // Offsets are mapped from the working size back to the input bitmap size.
        return IconNormalizationResult((scale), offsetX * bmp.width / width, offsetY * bmp.height / height, path)
    }
}
