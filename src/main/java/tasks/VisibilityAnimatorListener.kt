package tasks

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Sets the view's visibility once the animation ends.
 */
class VisibilityAnimatorListener(private val view: View, private val visibility: Int, tag: Any?) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = visibility
    }
}
