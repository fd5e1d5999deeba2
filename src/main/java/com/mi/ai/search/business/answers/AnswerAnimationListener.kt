/*
 * Applies a ValueAnimator's float to views: id 0 moves the holder's RecyclerView vertically by the
 * raw value, and any other id fades an item in while sliding it up.
 */
package com.mi.ai.search.business.answers

import android.animation.ValueAnimator
import app.finder.base.ItemViewHolder

/** 动画监听类 */
 class AnswerAnimationListener(private val target: Any?, private val functionId: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        when (functionId) {
            0 -> {
                (target as ResultViewHolder).recyclerView?.translationY = animator.animatedValue as Float
            }
            else -> {
                val alphaValue = animator.animatedValue as Float
                // With value v, alpha is v and translationY is 140·(1−v); for example v = 0.25
                // gives alpha 0.25 and offset 105, and v = 1 ends at rest.
                val animValue = 1 - alphaValue
                (target as ItemViewHolder?)?.apply {
                    //从140位移到0的动画效果
                    val dp = 140f
                    itemView?.translationY = (dp * animValue)
                    itemView?.alpha = alphaValue
                }
            }
        }
    }
}
