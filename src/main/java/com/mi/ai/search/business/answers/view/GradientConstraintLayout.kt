package com.mi.ai.search.business.answers.view

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import widgets.LoadTask

/**
 * A ConstraintLayout with rounded corners that fills its bounds with a faint
 * sweep gradient and erases a blurred band along the edge.
 */
class GradientConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ConstraintLayout(context, attrs, 0) {

    // --- Appearance parameters ---

    // Sweep gradient colors and their relative positions in [0f, 1f]
    private val colors = arrayOf("#FF82A5", "#C37AFF", "#9673FF", "#589AFF", "#85DAFF", "#FFAF1A").map { Color.parseColor(it) }.toIntArray()

    /**
     * There is one stop per color. Both arrays must keep the same length, since onSizeChanged
     * appends one entry to each.
     */
    private val positions = floatArrayOf(0f, 1f / 6f, 2f / 6f, 0.5f, 4f / 6f, 5f / 6f)

    // Extra stop near the end to avoid tail crushing artifacts at 360°.
    private val endStop = 0.999f

    // Start angle: -90° = top center (12 o'clock).
    private val startAngle = -90f

    // Border stroke width
    private val strokeWidth = 7f * resources.displayMetrics.density

    // Optional light-gradient background alpha
    private val backgroundAlpha = 0.2f

    // Corner radius in dp
    private val cornerRadiusDp = 30f
    /**
     * For example, 30dp at density 3.0 is 90px.
     */
    private val cornerRadiiPx =
        cornerRadiusDp * resources.displayMetrics.density

    private val radii = floatArrayOf(
        cornerRadiiPx, cornerRadiiPx, //  top-left corner (rx, ry)
        cornerRadiiPx, cornerRadiiPx, //  top-right corner (rx, ry)
        cornerRadiiPx, cornerRadiiPx, //  bottom-right corner (rx, ry)
        cornerRadiiPx, cornerRadiiPx  //  bottom-left corner (rx, ry)
    )

    // View bounds (in pixels)
    private val rect = RectF()
    private val path = Path()

    // Shaders
    private var sweepGradient: SweepGradient? = null

    // Paint for the optional gradient background
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        isDither = true
        // 0.2 × 255 truncates to 51.
        alpha = (255 * backgroundAlpha).toInt().coerceIn(0, 255)
    }

    // Paint used to erase along the border via PorterDuff.DST_OUT
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.BLACK // Color is irrelevant in DST_OUT as long as alpha is non-zero.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        isDither = true
    }

    // Enable software rendering when we use BlurMaskFilter, since BlurMaskFilter
    // does not support Canvas with hardware acceleration.
    private val blurRadius = 100f * resources.displayMetrics.density

    init {
        // Let custom onDraw be called for ViewGroup.
        setWillNotDraw(false)

        // This runs during construction, so layer type, outline and paints are set before the
        // first draw.
        setGlowStyle(blurRadius, glowStroke = strokeWidth)
    }

    /**
     * Configure all glow parameters at once.
     *
     * @param blurRadiusOverride blur radius of the background fill.
     * @param glowStroke         blur radius of the erasing border stroke, drawn at twice this width.
     */
    private fun setGlowStyle(
        blurRadiusOverride: Float,
        glowStroke: Float,
    ) {
        // BlurMaskFilter requires software layer.
        // Do it here instead of onDraw().
        if (blurRadiusOverride > 0f) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            fillPaint.maskFilter = BlurMaskFilter(blurRadiusOverride, BlurMaskFilter.Blur.NORMAL)
        } else {
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
            fillPaint.maskFilter = null
        }
        // This clears the blur set just above, so the fill is drawn unblurred and only the stroke
        // keeps a mask filter.
        fillPaint.maskFilter = null

        invalidate()

        // Clip to a rounded outline only when all four corners share one radius.
        val topLeft = radii.getOrNull(0) ?: 0f
        val topRight = radii.getOrNull(2) ?: 0f
        val bottomRight = radii.getOrNull(4) ?: 0f
        val bottomLeft = radii.getOrNull(6) ?: 0f

        // Only the x radii (indices 0, 2, 4, 6) are compared; y radii are not checked.
        val allSame =
            topLeft == topRight && topLeft == bottomLeft && topLeft == bottomRight

        if (!allSame) {
            // Keep it simple/safe: no custom outline
            outlineProvider = null
            clipToOutline = false
        } else {
            val radius = topLeft  // radius of all four corners

            outlineProvider = LoadTask(radius, 0)
            clipToOutline = true
        }
        if (glowStroke > 0) {
            // BlurMaskFilter requires software layer
            setLayerType(LAYER_TYPE_SOFTWARE, null)
            // The stroke is centered on the path, so a width of 2 × glowStroke reaches glowStroke
            // inside the edge. For example, 7dp at density 3 gives a 21px blur and a 42px stroke.
            strokePaint.strokeWidth = glowStroke * 2
            strokePaint.maskFilter = BlurMaskFilter(glowStroke, BlurMaskFilter.Blur.NORMAL)
        } else {
            strokePaint.maskFilter = null
        }
    }

    override fun draw(canvas: Canvas) {
        val ckp = canvas.save()
        // This clips children and background as well. The path is empty until the first
        // onSizeChanged, so nothing shows before then.
        canvas.clipPath(path)

        super.draw(canvas)
        canvas.restoreToCount(ckp)
    }

    override fun onDraw(canvas: Canvas) {
        // Draw the gradient fill and erase the blurred border band.
        val sweep = sweepGradient
        if (sweep != null) {
            // Draw inside a saved layer so the DST_OUT stroke only erases inside this view.
            val checkPoint = canvas.saveLayer(rect, null)

            // Optional gradient background fill, clipped to the rounded rect path.
            canvas.drawPath(path, fillPaint)

            // Erase along the border with the blurred DST_OUT stroke.
            if (strokeWidth > 0f) {
                canvas.drawPath(path, strokePaint)
            }

            canvas.restoreToCount(checkPoint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val fw = w.toFloat()
        val fh = h.toFloat()
        rect.set(0f, 0f, fw, fh)

        path.reset()
        // The path is rebuilt on every size change so that the rounded clip and fill follow the
        // new bounds.
        path.addRoundRect(rect, radii, Path.Direction.CW)
        path.close()

        // A zero-size view keeps the previous gradient, although rect and path were reset above.
        if (fw <= 0f || fh <= 0f) return

        // Duplicate the first color at the end for smooth wrap-around.
        val smoothColors: IntArray = IntArray(colors.size + 1).also { result ->
            for (i in colors.indices) {
                result[i] = colors[i]
            }
            result[colors.size] = colors[0]
        }

        // Add an endStop < 1f to avoid 360° tail crushing.
        val adjustedPositions = FloatArray(positions.size + 1).also { arr ->
            for (i in positions.indices) {
                arr[i] = positions[i]
            }
            // Positions become 0, 1/6 … 5/6, 0.999, one for each of the seven colors, and must
            // keep rising.
            arr[positions.size] = endStop
        }

        sweepGradient = SweepGradient(
            fw / 2f, fh / 2f, smoothColors, adjustedPositions
        ).apply {
            val matrix = Matrix()
            // SweepGradient starts at 3 o'clock. Rotating it by -90° about the center moves the
            // start to 12 o'clock.
            matrix.postRotate(startAngle, fw / 2f, fh / 2f)
            setLocalMatrix(matrix)
        }

        // Bind functional paints:
        fillPaint.shader = sweepGradient
        invalidate()
    }
}
