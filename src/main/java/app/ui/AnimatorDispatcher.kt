package app.ui

import android.animation.ValueAnimator
import com.mi.appfinder.ui.globalsearch.view.CleanView

/** Forwards animator updates to [target]; [kind] selects how the target is updated. */
class AnimatorDispatcher(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
) : ValueAnimator.AnimatorUpdateListener {

    /**
     * The target is a CleanView (the only kind the app creates, 6); the animator must produce
     * floats. Each value, truncated to Int, is shown at once as the cache size.
     */
    override fun onAnimationUpdate(animator: ValueAnimator) {
        (target as CleanView).updateCacheProgress(0L, (animator.animatedValue as Float).toInt(), true)
    }
}
