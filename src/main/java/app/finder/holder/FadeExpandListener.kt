/*
 * Updates views on each frame of a float animator, in one of two modes picked by type. Mode 0
 * fades the divider, header and footer together, then restores the holder's wrap-content height.
 * Any other type fades and scales the holder's item view. At full progress it starts a typing
 * animation of the fetching string, which is driven by TextUpdateListener and
 * TextAnimationListener.
 */
package app.finder.holder

import android.animation.ValueAnimator
import android.view.animation.AccelerateInterpolator

class FadeExpandListener(
    private val holder: AiRagViewHolder,
    private val type: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (type) {
            0 -> {
                val alpha = animation.animatedValue as Float
                holder.dividerView.alpha = alpha
                holder.headerView.alpha = alpha
                holder.footerView.alpha = alpha
                // The height is restored only when the value is exactly 1.0, so the view keeps its
                // animated height until the end value arrives.
                if (alpha == 1.0f) {
                    val params = holder.layoutParams
                    params.height = holder.wrapContentSize
                    holder.itemView.layoutParams = params

                }
            }
            else -> {
                val progress = animation.animatedValue as Float
                val context = holder.titleText.context
                if (progress == 1f) {
                    context?.let {
                        val target = it.getString(R.string.fetching)
                        val startInt = 0
                        val endInt = target.length
                        // The int runs from 0 to the string's length, so each frame shows a longer
                        // prefix of the string over 300 ms.
                        val animator = ValueAnimator.ofInt(startInt, endInt).apply {
                            duration = 300L
                            interpolator = AccelerateInterpolator()
                            addUpdateListener(
                                TextUpdateListener(
                                    holder.titleText,
                                    target,
                                    type = 0
                                )
                            )
                            addListener(TextAnimationListener(holder, holder.titleText, target))
                        }
                        animator.start()
                    }


                } else if (progress == 0f) {
                    // At the start value, the bottom margin is set to the small padding before the
                    // size is applied below.
                    holder.layoutParams.bottomMargin = holder.paddingSmall.toInt()
                }

                holder.itemView.alpha = progress
                // Width and height follow progress together. For example, an iconSize of 48 at
                // progress 0.5 gives a 24 by 24 square.
                val dimension = (holder.iconSize * progress).toInt()
                holder.layoutParams.apply {
                    width = dimension
                    height = dimension
                    holder.itemView.layoutParams = this
                }


            }
        }

    }
}
