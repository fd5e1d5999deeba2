/*
 * Forwards each ValueAnimator frame to a target chosen by kind, casting the target on every frame,
 * so a kind that does not match its target throws ClassCastException on the first update. Kinds 0
 * and 4 and the default read animatedValue as a Float and apply it as alpha or progress.
 */
package app.ui

import android.animation.ValueAnimator
import camera.FlashOverlayView
import com.mi.appfinder.ui.globalsearch.view.CleanView
import com.zeus.gmc.sdk.mobileads.layout.d.j
import com.zeus.gmc.sdk.mobileads.layout.d.m_2
import com.zeus.gmc.sdk.mobileads.layout.d.s_2
import app.utils.CommonUtils
import drawable.SettingsSwitch
import drawable.UpdateMode

/** Forwards animator updates to [target]; [kind] selects how the target is updated. */
class AnimatorDispatcher(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        when (kind) {
            0 -> {
                val task = target as ShowCallbackTask
                val alpha = animator.animatedValue as Float
                task.animatedView.alpha = alpha
            }
            // Kinds 1 to 3 pass the animator through unchanged.
            1 -> (target as j).a(animator)
            2 -> (target as m_2).a(animator)
            3 -> (target as s_2).a(animator)
            4 -> (target as FlashOverlayView).apply {
                // Logs every frame before applying the value as the overlay's alpha.
                CommonUtils.logDebug("ScreenFlashView", "animateToFullOpacity: value = " + (animator.animatedValue as Float).toString())
                alpha = animator.animatedValue as Float
            }
            5 -> (target as SettingsSwitch).apply {
                // A null updateMode counts as AUTOMATIC. Only ENABLED redraws the whole drawable;
                // otherwise the progress is pushed from progressAnimator, and nothing happens
                // while compositionLayer is null.
                if ((updateMode ?: UpdateMode.AUTOMATIC) == UpdateMode.ENABLED) {
                    invalidateSelf()
                } else {
                    compositionLayer?.setProgress(progressAnimator.currentValue())
                }
            }
            else -> (target as CleanView).setProgress((animator.animatedValue as Float).toInt())
        }
    }
}
