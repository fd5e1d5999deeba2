package io.branch.search.internal.image.reshape

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.Shader
import android.graphics.SweepGradient
import android.os.SystemClock
import android.util.Log
import android.util.SparseIntArray
import androidx.core.graphics.withScale
import androidx.core.graphics.ColorUtils
import kotlin.math.atan2
import kotlin.math.roundToInt

/**
 * Entry point for shape handling.
 *
 * This class clips icons to their detected shape and fills the area around them.
 *
 * @param shapeDelegate used for additional features such as debug logging.
 */
class IconReshaper(
    private val shapeDelegate: ShapeDelegate = NoOpShapeDelegate
) {

    // A paint cache to avoid unnecessary memory allocations.
    private val paintCache = ThreadLocal<Paint>()
    private val shapeInfoCache = IconNormalizer(256, shapeDelegate)
    private val baseSize = 100f

    private val isDebugEnabled: Boolean
        get() = shapeDelegate.isDebugEnabled()

    /**
     * Transforms the source bitmap according to its detected shape.
     * If the source bitmap is square, it is only scaled and centered.
     *
     * @param inBitmap the original bitmap to extend.
     * @return the reshaped bitmap, or [inBitmap] if nothing could be produced.
     */
    fun reshape(inBitmap: Bitmap): Bitmap {
        val t0 = SystemClock.uptimeMillis()
        val shapeInfo = shapeInfoCache.normalize(inBitmap)
        // enlargedSide is the shorter side, so the result is a square of that size.
        var newBm = reshapeWithFallback(
            bitmap = inBitmap,
            enlargedSide = inBitmap.width.coerceAtMost(inBitmap.height),
            shapeInfo = shapeInfo,
            fallback = true
        ) ?: inBitmap

        // Save intermediate steps for debugging.
        if (isDebugEnabled) {
            shapeDelegate.saveDebugImage(inBitmap, "transform_1Source.png")
            shapeDelegate.saveDebugImage(inBitmap, "transform_2Centered.png")
            shapeDelegate.saveDebugImage(newBm, "transform_3Out.png")
        }

        if (isDebugEnabled) {
            Log.v("SmartIconExtend", "transformDONE ${newBm.width} ${newBm.height} $shapeInfo")
            if (shapeInfo.shape != IconShape.SQUARE) {
                Log.v("SmartIconExtend", "transform took ${SystemClock.uptimeMillis() - t0}ms for $shapeInfo")
            }
        }

        return newBm
    }

    /**
     * Reshapes the [bitmap].
     *
     * @param enlargedSide the untouched, min side of the original bitmap.
     * @param fallback if true, a plated bitmap on a white background is returned in case of failure.
     * @return the shaped bitmap, the plated bitmap in case of failure, or null.
     */
    private fun reshapeWithFallback(
        bitmap: Bitmap,
        enlargedSide: Int,
        shapeInfo: IconNormalizationResult,
        fallback: Boolean
    ): Bitmap? {
        // For square icons we can just scale the image without performing any shape specific operation.
        // Unknown shapes are not reshaped.
        var newBm = if (shapeInfo.shape == IconShape.SQUARE) {
            // Square icons are only rescaled by the normalization scale, with no shape work.
            drawScaledCentered(bitmap, shapeInfo.scale, 0, enlargedSide)
        } else if (shapeInfo.shape != IconShape.UNKNOWN) {
            sweepReshape(bitmap, enlargedSide, shapeInfo)
        } else null

        // Fallback to a fully plated version.
        if (newBm == null && fallback) {
            // Plating shrinks circles to 80% and other shapes to 67% of the normalized scale. For
            // example, 1.0 becomes 0.67, which leaves a white margin.
            val scaleDownFactor = when (shapeInfo.shape) {
                IconShape.CIRCLE -> 80f / 100
                else -> 67f / 100
            }
            val newScale = shapeInfo.scale * scaleDownFactor

            if (isDebugEnabled) {
                Log.v("SmartIconExtend", "plating")
            }
            return drawScaledCentered(bitmap, newScale, 0, enlargedSide, Color.WHITE)
        }

        return newBm
    }

    /**
     * Samples the colors along the outline of the detected shape and, when they are consistent,
     * fills the area around the clipped icon with a sweep gradient of those colors.
     * The source [bitmap] is not recycled. Returns null when the outline is not consistent.
     */
    private fun sweepReshape(bitmap: Bitmap, enlargedSide: Int, shapeInfo: IconNormalizationResult): Bitmap? {
        val lastColor = DoubleArray(3)
        val nextColor = DoubleArray(3)

        // Keys are sweep angles 0..359 and values are the color of the band starting at that
        // angle. Keys stay sorted, and the stop arrays below rely on that order.
        val colors = SparseIntArray(360)
        var allColorsAreTheSame = true

        // A matrix that maps the shape path onto the bitmap.
        val matrix = Matrix()

        // First: scale from the 100x100 base size and apply the original centering.
        val baseScale = bitmap
            .let { minOf(it.width, it.height) }
            .toFloat() / baseSize
        matrix.setScale(baseScale, baseScale)
        matrix.postTranslate(
            -shapeInfo.horizontalOffset / 2f,
            -shapeInfo.verticalOffset / 2f
        )

        // Second: undo the normalization scale around the center.
        val scale = bitmap
            .let { minOf(it.width, it.height) }
            .let { it.toFloat() / 2f }

        // Scaling by 1 / scale about the center, e.g. 1.25 for a scale of 0.8, makes the path
        // follow the unscaled icon in the source bitmap.
        matrix.postScale(1 / shapeInfo.scale, 1 / shapeInfo.scale, scale, scale)

        // Third: apply the visual scale of the shape.
        val visualShape =
            if (shapeInfo.shape == IconShape.SQUARE) IconShape.ROUNDED_SQUARE
            else shapeInfo.shape
        // Uses the detected shape's visualScale, even when a square is traced with the
        // rounded-square path.
        matrix.postScale(shapeInfo.shape.visualScale, shapeInfo.shape.visualScale, scale, scale)

        // Finally, transform the path.
        val path = visualShape.path

        // Map the shape path into bitmap coordinates.
        val finalPathCanvas = Path().also { path.transform(matrix, it) }

        val finalPathMeasure = PathMeasure(finalPathCanvas, false)

        val innerPathCanvas: Path?
        val innerPathMeasure: PathMeasure?
        val pos = FloatArray(2)

        // For circles, also sample a smaller inner circle to confirm the edge color.
        if (visualShape == IconShape.CIRCLE) {
            innerPathCanvas = Path()
            matrix.reset()
            matrix.setScale(0.85f, 0.85f, scale, scale)
            finalPathCanvas.transform(matrix, innerPathCanvas)
            innerPathMeasure = PathMeasure(innerPathCanvas, false)
        } else {
            innerPathCanvas = null
            innerPathMeasure = null
        }

        var lastRow3Angle = 0
        var lastRow3ColorInt = 0
        // The first edge color, used to fill the canvas behind the gradient.
        var bgColorInt = 0
        var mismatchCount = 0
        val mismatchCountLimit = if (visualShape == IconShape.CIRCLE) {
            45
        } else {
            360
        }
        val innerMismatchCountLimit = 180
        var innerRadiusMismatchCount = 0
        for (angle in 0 until 360) {
            // Dividing by 359 puts the first sample at the path start and the last at its full
            // length, giving 360 samples.
            finalPathMeasure.getPosTan(finalPathMeasure.length * angle.toFloat() / 359f, pos, null)
            // Clamped into the top-left min-side square so that getPixel stays in bounds.
            val row3x = pos[0].roundToInt().coerceIn(0, minOf(bitmap.width, bitmap.height) - 1)
            val row3y = pos[1].roundToInt().coerceIn(0, minOf(bitmap.width, bitmap.height) - 1)

            // 0 north, 90 east, 180 south, -90 west

            // Translate such that the center of the shape is the axis' origin.
            val shifty = minOf(bitmap.width, bitmap.height) / 2
            // atan2(dx, -dy) is 0 at north and 90 at east. Adding 270 and taking modulo 360 gives
            // 0 at east, 90 at south, 180 at west and 270 at north, matching SweepGradient's
            // clockwise sweep. The sum ranges over 90..450, so the result is 0..359.
            val clockArc = atan2((row3x - shifty).toDouble(), (shifty - row3y).toDouble())
            val clockDegrees = (Math.toDegrees(clockArc) + 270).roundToInt()
            val sweepedAngleDegrees = clockDegrees % 360

            // Extract the pixel at this location.
            val row3ColorInt = bitmap.getPixel(row3x, row3y)

            // Stop at transparent edge pixels.
            val nColor = Color.alpha(row3ColorInt)
            // Any edge pixel with alpha below 249 ends the scan and makes this method return null.
            if (nColor < 249) {
                if (isDebugEnabled) {
                    Log.v(
                        "SmartIconExtend",
                        "transparent, breaking [" + angle + " @ " + row3x + " " + row3y + "]"
                    )
                }
                allColorsAreTheSame = false
                break
            }

            if (angle == 0) {
                // The first sample seeds the comparison color, the stop at its angle and the
                // background color.
                ColorUtils.colorToLAB(row3ColorInt, lastColor)
                colors.put(sweepedAngleDegrees, row3ColorInt)
                lastRow3ColorInt = row3ColorInt
                bgColorInt = row3ColorInt
            } else if (row3ColorInt != lastRow3ColorInt) {
                ColorUtils.colorToLAB(row3ColorInt, nextColor)

                val delta = ColorUtils.distanceEuclidean(lastColor, nextColor)
                // A Lab distance above 17 counts as a mismatch, and no color stop is recorded for
                // it.
                if (delta > 17.0) {
                    if (isDebugEnabled) {
                        val prev = Integer.toHexString(lastRow3ColorInt)
                        val curr = Integer.toHexString(row3ColorInt)
                        Log.v(
                            "SmartIconExtend",
                            "Mismatch[${row3x}, $row3y] $prev $curr $delta"
                        )
                    }
                    // Circles fail after more than 45 mismatches, while other shapes get a limit
                    // of 360.
                    mismatchCount++

                    // Circles keep comparing against the previous color; other shapes follow the new one.
                    var keptColorInt = row3ColorInt
                    if (visualShape == IconShape.CIRCLE) {
                        keptColorInt = lastRow3ColorInt
                    } else {
                        System.arraycopy(nextColor, 0, lastColor, 0, 3)
                    }
                    if (mismatchCount > mismatchCountLimit) {
                        if (isDebugEnabled) {
                            Log.v("SmartIconExtend", "mismatchCount $mismatchCount, breaking")
                        }
                        allColorsAreTheSame = false
                        break
                    }
                    // For circles, lastColor also stays unchanged, so later samples are still
                    // compared with the color from before the jump.
                    lastRow3ColorInt = keptColorInt
                } else if (delta > 0.5) {
                    // A small visible change: add color stops at the previous and current angle.
                    colors.put(lastRow3Angle, lastRow3ColorInt)
                    colors.put(sweepedAngleDegrees, row3ColorInt)
                    // The reference moves only here, so drifts of 0.5 or less per step build up
                    // until they exceed 0.5 against it.
                    System.arraycopy(nextColor, 0, lastColor, 0, 3)
                    lastRow3ColorInt = row3ColorInt
                }
            }

            // For circles, check the inner circle border pixels as well.
            if (innerPathCanvas != null && innerPathMeasure !== null) {
                innerPathMeasure.getPosTan(innerPathMeasure.length * angle.toFloat() / 359f, pos, null)
                val innerRow3x = pos[0].roundToInt().coerceIn(0, minOf(bitmap.width, bitmap.height) - 1)
                val innerRow3y = pos[1].roundToInt().coerceIn(0, minOf(bitmap.width, bitmap.height) - 1)
                val innerRow3ColorInt = bitmap.getPixel(innerRow3x, innerRow3y)

                var delta = 0.0
                // Pixels equal to the background or last edge color count as matching without a
                // Lab conversion. Otherwise nextColor is overwritten, which is safe because each
                // use recomputes it.
                if (innerRow3ColorInt == bgColorInt || innerRow3ColorInt == lastRow3ColorInt) {
                    // no-op
                } else {
                    ColorUtils.colorToLAB(innerRow3ColorInt, nextColor)
                    delta = ColorUtils.distanceEuclidean(lastColor, nextColor)
                }
                if (delta > 17.0) {
                    // The inner circle may disagree in up to 180 of the 360 samples.
                    innerRadiusMismatchCount++

                    if (innerRadiusMismatchCount > innerMismatchCountLimit) {
                        if (isDebugEnabled) {
                            Log.v(
                                "SmartIconExtend",
                                "innerRadiusMismatchCount $innerRadiusMismatchCount breaking"
                            )
                        }
                        allColorsAreTheSame = false
                        break
                    }
                }
            }

            // Update last data.
            lastRow3Angle = sweepedAngleDegrees
        }
        innerPathCanvas?.reset()

        // Ensures a stop at angle 0 so the first band starts at the gradient's beginning. Its
        // color is taken from a recorded stop.
        if (colors.indexOfKey(0) < 0) {
            var lastAngle = -1
            for (i in 0 until colors.size()) {
                val k = colors.keyAt(i)
                if (k > lastAngle) {
                    lastAngle = k
                    colors.put(0, colors.valueAt(i))
                }
            }
        }

        if (allColorsAreTheSame) {
            // Fill the background with a sweep gradient of the edge colors, then draw the clipped icon.
            val canvas = Canvas()
            val halo = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            halo.eraseColor(bgColorInt)
            val shader: Shader
            val paint = threadPaint()

            try {
                canvas.setBitmap(halo)
                // Each stop becomes two entries of the same color, spanning from its angle to the
                // next stop's, which gives hard bands. For example, stops {0: red, 90: blue} give
                // red over 0..0.25 and blue over 0.25..1.
                val colorValues = IntArray(colors.size() * 2)
                val locationValues = FloatArray(colors.size() * 2)
                for (i in 0 until colors.size()) {
                    val angle = colors.keyAt(i)
                    val j = if (i + 1 < colors.size()) i + 1 else 0
                    val nextAngle = if (j != 0) colors.keyAt(j) else 360
                    colorValues[2 * i] = colors.valueAt(i)
                    locationValues[2 * i] = (angle / 360f)
                    colorValues[2 * i + 1] = colors.valueAt(i)
                    locationValues[2 * i + 1] = (nextAngle / 360f)
                }

                // A single color is drawn directly; otherwise paint the rectangle with a sweep gradient.
                if (colorValues.size == 4 && colorValues[0] == colorValues[1] && colorValues[1] == colorValues[2] && colorValues[2] == colorValues[3]) {
                    canvas.drawColor(colorValues[0])
                } else {
                    shader = SweepGradient(canvas.width / 2f, canvas.height / 2f, colorValues, locationValues)
                    paint.shader = shader
                    canvas.drawRect(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), paint)
                    paint.shader = null
                }
                // The icon is drawn at its normalization scale around the center, inside the shape
                // path and over the halo.
                canvas.withScale(shapeInfo.scale, shapeInfo.scale, bitmap.width / 2f, bitmap.height / 2f) {
                    // Some icons extend beyond their bounds, so clip to the shape path.
                    clipPath(finalPathCanvas)
                    drawBitmap(bitmap, 0f, 0f, paint)
                }
            } finally {
                canvas.setBitmap(null)
                // The path is reset on both outcomes, since nothing uses it after this method.
                finalPathCanvas.reset()
            }
            // The halo has the source size, and this step only fits it into an enlargedSide
            // square.
            return drawScaledCentered(halo, 1f, 0, enlargedSide)
        }
        finalPathCanvas.reset()
        return null
    }

    /**
     * Centers a source [bitmap], scales it according to [scale] and draws it to a canvas of [size] x [size] pixels.
     *
     * @param bitmap the source bitmap to draw.
     * @param phase an additional vertical translation.
     * @param fallbackColor when non-transparent, fills the background using this color before drawing.
     */
    private fun drawScaledCentered(
        bitmap: Bitmap,
        scale: Float,
        phase: Int,
        size: Int,
        fallbackColor: Int = Color.TRANSPARENT
    ): Bitmap {
        val canvasWidth = size
        val canvasHeight = size
        val canvasBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888)
        val shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // Fits the longer source side into the canvas.
        val fitScale = minOf(canvasBitmap.width / bitmap.width.toFloat(), canvasBitmap.height / bitmap.height.toFloat())
        val dx: Float
        val dy: Float
        if (bitmap.width > bitmap.height) {
            dx = 0f
            dy = (bitmap.width - bitmap.height) / 2f * fitScale
        } else if (bitmap.height > bitmap.width) {
            dx = (bitmap.height - bitmap.width) / 2f * fitScale
            dy = 0f
        } else {
            dx = 0f
            dy = 0f
        }
        val ky = dy + phase
        val inMatrix = Matrix()
        inMatrix.setScale(fitScale, fitScale)
        inMatrix.postTranslate(dx, ky)
        inMatrix.postScale(scale, scale, canvasBitmap.width / 2f, canvasBitmap.height / 2f)
        shader.setLocalMatrix(inMatrix)
        val paint = threadPaint()
        paint.shader = shader
        // The clip is the centered scale fraction of the canvas, e.g. 16.5..83.5 for size 100 at
        // scale 0.67. The canvas is square, so its width also serves for the height at py1.
        val px0 = canvasBitmap.width / 2 - canvasBitmap.width.toFloat() * scale / 2f
        val py0 = canvasBitmap.height / 2 - canvasBitmap.height.toFloat() * scale / 2f
        val px1 = px0 + canvasBitmap.width.toFloat() * scale
        val py1 = py0 + canvasBitmap.width.toFloat() * scale
        val canvas = Canvas(canvasBitmap)
        // The fill happens before the clip, so the whole canvas is plated and the icon covers only
        // the clipped center.
        if (fallbackColor != Color.TRANSPARENT) {
            canvas.drawColor(fallbackColor)
        }
        canvas.clipRect(px0, py0, px1, py1)
        canvas.drawRect(0f, 0f, canvasBitmap.width.toFloat(), canvasBitmap.height.toFloat(), paint)

        // Detach the bitmap from the canvas.
        canvas.setBitmap(null)

        inMatrix.reset()
        paint.shader = null
        return canvasBitmap
    }

    /**
     * Shaders are set on this paint, so it is per thread. Unlike the ShadowedPath paint, it has no
     * anti-alias or bitmap filter flags.
     */
    private fun threadPaint(): Paint {
        val ts = paintCache
        var w = ts.get()
        if (w == null) {
            w = Paint()
            ts.set(w)
        }
        return w
    }
}
