package tasks

import android.animation.ValueAnimator
import com.mi.ai.search.business.answers.view.GradientView

/**
 * Applies an animated value to the answers' gradient: kind 0 turns its sweep, any other kind
 * fades it.
 */
class ViewUpdateListener(private val view: GradientView, private val kind: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        if (kind == 0) {
            view.gradientRotation = value
        } else {
            view.alpha = value
        }
    }
}
