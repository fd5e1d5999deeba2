/*
 * Scales the holder's width by the animated fraction of targetEndWidth, so 0.5 of 200 gives 100.
 * It makes the icon visible once the fraction reaches 1.
 */
package app.finder.holder

import android.animation.ValueAnimator
import android.view.View

class WidthAnimatorListener(
    private val holder: AiRagViewHolder,
    private val targetEndWidth: Float
) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val params = holder.layoutParams
        params.width = ((animation.animatedValue as Float) * targetEndWidth).toInt()
        holder.itemView.layoutParams = holder.layoutParams
        val value = animation.animatedValue as Float
        if (value == 1f) {
            holder.iconImage.visibility = View.VISIBLE
        }
    }
}
