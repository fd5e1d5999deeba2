/*
 * Dispatches Animator callbacks to one of several unrelated targets, picked by the kind code given
 * at construction. Each branch casts target to the type its kind implies, so a mismatched target
 * and kind throws ClassCastException at the first callback that handles that kind. Kind 1 sets a
 * ProgressAnimatorSet's paused flag to false on start and end and to true on cancel. Kind 3
 * applies tints from TintItems, and kinds 0, 2, 4 and 5 clean up or chain work at the end. Kinds
 * without a case in a callback fall to the adapter's default, except in onAnimationEnd, where
 * every remaining kind restarts a BannerView's auto-scroll.
 */
package app.animation2

import transition.AnimationFinisher
import drawable.TintTarget
import tint.TintItem
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.res.ColorStateList
import androidx.appcompat.widget.ActionBarOverlayLayout
import app.overlay.ProgressAnimatorSet
import app.ui.BottomSheetController
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior
import com.mi.appfinder.ui.globalsearch.view.BannerView

/**
 * target is held as Any and cast inside each callback, so one instance serves only the type its
 * kind expects.
 */
class AnimatorCallback(@JvmField val target: Any, @JvmField val kind: Int) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        when (kind) {
            1 -> {
                var paused = false
                (target as ProgressAnimatorSet).paused = paused
            }
            3 -> {
                var color: Int
                val target = target as TintTarget
                // Looping over a copy keeps the loop's bounds fixed even if items changes while
                // tints are applied.
                val clone = ArrayList(target.items)
                var i = 0
                val size = clone.size
                while (i < size) {
                    val state = (clone[i] as TintItem).state
                    val tint = state.u
                    if (tint != null) {
                        // getColorForState falls back to defaultColor when no entry matches the
                        // item's state; with several items, the last non-null tint wins.
                        color = tint.getColorForState(state.y, tint.defaultColor)
                        target.setTint(color)
                    }
                    i++
                }
            }
            else -> {
                super.onAnimationStart(animation)
            }
        }
    }

    override fun onAnimationCancel(animation: Animator) {
        when (kind) {
            1 -> {
                (target as ProgressAnimatorSet).paused = true
            }
            5 -> {
                val view = target as ActionBarOverlayLayout
                view.C = null
                view.p = false
            }
            6 -> {
                val bannerView = target as BannerView
                if (bannerView.isAttachedToWindow) {
                    bannerView.startAutoScroll()
                }
            }
            else -> super.onAnimationCancel(animation)
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        var tint: ColorStateList? = null
        var bannerView: BannerView
        when (kind) {
            0 -> (target as HideBottomViewOnScrollBehavior<*>).h = null
            1 -> (target as ProgressAnimatorSet).paused = false
            2 -> {
                (target as AnimationFinisher).finish()
                // The listener removes itself after finishing, so a reused animator won't call
                // finish again through it.
                animation.removeListener(this)
            }
            3 -> {
                val target = target as TintTarget
                val clone = ArrayList(target.items)
                var i = 0
                val size = clone.size
                while (i < size) {
                    tint = (clone[i] as TintItem).state.u
                    if (tint != null) {
                        // At the end the whole ColorStateList is applied, not the single resolved
                        // color used on start.
                        target.setTintList(tint)
                    }
                    i++
                }
            }
            4 -> {
                val target = target as BottomSheetController
                // The controller's animator starts only after this animation ends, chaining the
                // two; prepare is called first.
                target.prepare()
                target.animator.start()
            }
            5 -> {
                val view = target as ActionBarOverlayLayout
                // Cancel and end run the same reset, so it happens however the animation stops.
                view.C = null
                view.p = false
            }
            else -> {
                bannerView = target as BannerView
                // Auto-scroll resumes only while the banner is attached to a window.
                if (bannerView.isAttachedToWindow) {
                    bannerView.startAutoScroll()
                }
            }
        }
    }
}
