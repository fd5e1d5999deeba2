/*
 * When the first animation ends, reads used memory, caps it at target and stores it on the
 * CleanView both in megabytes and as a percentage of total memory. It then starts a second
 * animation from 0 to that percentage, redrawing the view each frame and handing off to
 * ShowCallbackTask.
 */
package app.search9

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import app.memory.CacheClearManager
import com.mi.appfinder.ui.globalsearch.view.CleanView
import kotlin.math.absoluteValue

class CleanAnimationListener(
    val view: CleanView,
    val target: Int,
    val delta: Int
) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        var memory: Int
        var enableShowText: Boolean
        with(view) {
            memory = totalMemoryMb - CacheClearManager.getFreeMemoryMb()
            // True only when usage exceeds target. For example, total 4000 and free 1000 give
            // 3000; with a target of 2500, 2500 is shown, which is 62 percent.
            enableShowText = target < memory
            if (enableShowText) {
                memory = target
            }
            lastCacheSize = memory
            cachedSize = lastCacheSize * 100 / totalMemoryMb
        }
        val animator = ValueAnimator.ofFloat(0f, view.cachedSize.toFloat())
        with(animator) {
            // Ten milliseconds per unit of delta, whatever its sign.
            this.duration = (delta.absoluteValue * 10).toLong()
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { _ -> view.invalidate() }
            addListener(ShowCallbackTask(enableShowText, view, target))
            start()
        }
    }

    override fun onAnimationRepeat(animation: Animator) {}
}
