/*
 * Draws a filled rounded rectangle, then a gradient outline over it, both inset by half the stroke
 * width. Alpha and colour filter are applied to both paints alike, so the fill and the outline
 * always change together.
 */
package drawables

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable

/**
 * A rounded card (radius in px) filled with fillColor and outlined by a stroke of strokeWidth px whose colour runs
 * through colors at positions, from the top left to the bottom right.
 */
class GradientStrokeDrawable(
    val radius: Int,
    val strokeWidth: Int,
    val fillColor: Int,
    val colors: IntArray,
    val positions: FloatArray
) : Drawable() {
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = fillColor }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@GradientStrokeDrawable.strokeWidth.toFloat()
    }
    private val rect = RectF()

    override fun draw(canvas: Canvas) {
        val half = strokeWidth / 2f
        // A stroke is centred on its path, so insetting by half its width keeps it inside the
        // bounds: a 4 px stroke in bounds 0..100 is drawn on 2..98.
        rect.set(bounds.left + half, bounds.top + half, bounds.right - half, bounds.bottom - half)
        // The shader is rebuilt on each draw from the inset rect, so it follows bound changes;
        // LinearGradient needs colors and positions of equal length.
        strokePaint.shader = LinearGradient(rect.left, rect.top, rect.right, rect.bottom, colors, positions, Shader.TileMode.CLAMP)
        // The fill goes first so that the stroke covers its edge.
        canvas.drawRoundRect(rect, radius.toFloat(), radius.toFloat(), fillPaint)
        canvas.drawRoundRect(rect, radius.toFloat(), radius.toFloat(), strokePaint)
    }

    override fun setAlpha(alpha: Int) {
        fillPaint.alpha = alpha
        strokePaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        fillPaint.colorFilter = colorFilter
        strokePaint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
