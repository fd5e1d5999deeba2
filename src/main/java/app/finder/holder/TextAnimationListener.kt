/*
 * When the typing animation ends, cancels the animator stored in the holder's fadeAnimator. It
 * replaces it with an endless 1.2 s loop that shows the final text followed by zero to four dots,
 * through TextUpdateListener with type 1.
 */
package app.finder.holder

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import android.widget.TextView

class TextAnimationListener(
    private val holder: AiRagViewHolder,
    private val textView: TextView,
    private val finalText: String
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        holder.fadeAnimator?.cancel()
        val dotAnimator = ValueAnimator.ofInt(0, 4).apply {
            duration = 1200
            repeatCount = ValueAnimator.INFINITE

            interpolator = LinearInterpolator()
            addUpdateListener(
                TextUpdateListener(
                    textView,
                    finalText,
                    1
                )
            )
        }
        // Storing the loop lets a later end event cancel it before starting another.
        holder.fadeAnimator = dotAnimator
        dotAnimator.start()
    }
}
