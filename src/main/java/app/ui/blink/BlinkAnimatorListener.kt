/*
 * Applies a ValueAnimator's current value to a BlinkBorderView, as border alpha in mode 0 or as
 * stroke width otherwise, then redraws the view.
 */
package app.ui.blink

import android.animation.ValueAnimator
import com.mi.appfinder.ui.globalsearch.airag.view.BlinkBorderView

class BlinkAnimatorListener(
    private val view: BlinkBorderView,
    private val mode: Int
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (mode) {
            0 -> {
                view.borderAlpha = animation.animatedValue as Int
                view.invalidate()
            }
            else -> {
                view.borderPaint.strokeWidth = animation.animatedValue as Float
                // The border path is rebuilt only at fractions 0 and 1, not on every frame.
                if (animation.animatedFraction == 0.0f || animation.animatedFraction == 1.0f) {
                    view.updateBorderPath()
                }
                view.invalidate()
            }
        }
    }
}
