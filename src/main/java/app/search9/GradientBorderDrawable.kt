/*
 * Draws a rounded rectangle in one solid color, with a border ring painted over it by a
 * top-to-bottom linear gradient. onBoundsChange rebuilds both paths and the shader from the new
 * bounds, so draw shows nothing until bounds are set. Alpha and the color filter apply to both
 * paints alike.
 */
package app.search9

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable

class GradientBorderDrawable(
    val radius: Float,
    val borderWidth: Float,
    color: Int,
    val colors: IntArray,
    val positions: FloatArray
) : Drawable() {

    val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        this.color = color
    }
    val gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }

    val outerPath = Path()
    val innerPath = Path()
    val outerRect = RectF()
    val strokeRect = RectF()

    val innerRect = RectF()

    override fun setAlpha(alpha: Int) {
        fillPaint.alpha = alpha
        gradientPaint.alpha = alpha
    }

    override fun getOpacity(): Int {
        // -3 is PixelFormat.TRANSLUCENT; the rounded corners leave pixels see-through.
        return -3
    }

    override fun draw(canvas: Canvas) {
        if (outerRect.isEmpty) {
            return
        }
        canvas.drawPath(outerPath, fillPaint)
        // The shader exists only after bounds with positive height, so the ring is skipped before
        // that.
        if (gradientPaint.shader != null) {
            canvas.drawPath(innerPath, gradientPaint)
        }
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        fillPaint.colorFilter = colorFilter
        gradientPaint.colorFilter = colorFilter
    }

    public override fun onBoundsChange(bounds: Rect) {
        outerRect.set(bounds)
        outerPath.reset()
        outerPath.addRoundRect(outerRect, radius, radius, Path.Direction.CW)
        strokeRect.set(bounds)
        innerRect.set(bounds)
        innerRect.inset(borderWidth, borderWidth)
        // Border ring: outer rounded rect minus the inset one, filled with the gradient.
        innerPath.reset()
        innerPath.addRoundRect(strokeRect, radius, radius, Path.Direction.CW)
        val innerValue = (radius - borderWidth).coerceAtLeast(0f)
        // Under the default non-zero fill rule, the opposite winding cuts this rect out, leaving a
        // ring borderWidth wide. The inner radius shrinks by the width but never goes below 0:
        // radius 12 and width 4 give 8.
        innerPath.addRoundRect(innerRect, innerValue, innerValue, Path.Direction.CCW)
        if (strokeRect.height() > 0f) {
            val left = strokeRect.left
            val top = strokeRect.top
            val bottom = strokeRect.bottom
            // The gradient runs down the left edge, and CLAMP extends the end colors. positions
            // must match colors in length.
            gradientPaint.shader = LinearGradient(left, top, left, bottom, colors, positions, Shader.TileMode.CLAMP)
        }
    }
}
