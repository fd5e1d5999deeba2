package app.imageloader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.SystemClock

/**
 * The drawable that a loaded bitmap is shown with. A bitmap not taken from memory fades in over the
 * drawable it replaces, for FADE_DURATION ms; a memory hit shows at once.
 */
class RequestConstants(
    context: Context,
    bitmap: Bitmap,
    private var placeholder: Drawable?,
    loadedFrom: LoadSource
) : BitmapDrawable(context.resources, bitmap) {
    private var animating = loadedFrom != LoadSource.MEMORY
    private val startTime = SystemClock.uptimeMillis()
    private var fullAlpha = 0xFF

    override fun draw(canvas: Canvas) {
        if (!animating) {
            super.draw(canvas)
            return
        }
        val normalized = (SystemClock.uptimeMillis() - startTime) / FADE_DURATION
        if (normalized >= 1f) {
            animating = false
            placeholder = null
            super.draw(canvas)
            return
        }
        placeholder?.draw(canvas)
        // The bitmap's alpha grows with the elapsed share of the fade.
        super.setAlpha((fullAlpha * normalized).toInt())
        super.draw(canvas)
        super.setAlpha(fullAlpha)
        invalidateSelf()
    }

    override fun setAlpha(alpha: Int) {
        fullAlpha = alpha
        placeholder?.alpha = alpha
        super.setAlpha(alpha)
    }

    override fun onBoundsChange(bounds: android.graphics.Rect) {
        placeholder?.bounds = bounds
        super.onBoundsChange(bounds)
    }

    companion object {
        const val FADE_DURATION = 200f
    }
}
