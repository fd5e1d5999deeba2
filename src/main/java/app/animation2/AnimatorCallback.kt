package app.animation2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import app.overlay.ProgressAnimatorSet
import com.mi.appfinder.ui.globalsearch.view.BannerView

/**
 * One listener class serves several animators. kind picks the branch, and target must be the type
 * that branch casts to, or a ClassCastException is thrown: 1 is a ProgressAnimatorSet, any other
 * kind (the app creates 6) a BannerView whose page animation drives a fake drag.
 */
class AnimatorCallback(@JvmField val target: Any, @JvmField val kind: Int) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        when (kind) {
            1 -> {
                var paused = false
                (target as ProgressAnimatorSet).paused = paused
            }
            else -> {
                super.onAnimationStart(animation)
            }
        }
    }

    override fun onAnimationCancel(animation: Animator) {
        when (kind) {
            // Android calls onAnimationEnd right after onAnimationCancel, so the end branch then
            // sets paused back to false.
            1 -> {
                (target as ProgressAnimatorSet).paused = true
            }
            6 -> endFakeDrag(target as BannerView)
            else -> super.onAnimationCancel(animation)
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        when (kind) {
            1 -> (target as ProgressAnimatorSet).paused = false
            else -> endFakeDrag(target as BannerView)
        }
    }

    private fun endFakeDrag(bannerView: BannerView) {
        if (bannerView.isAttachedToWindow && bannerView.viewPager.isFakeDragging) {
            bannerView.viewPager.endFakeDrag()
        }
    }
}
