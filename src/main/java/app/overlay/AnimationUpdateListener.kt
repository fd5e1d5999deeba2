/*
 * Runs per-frame work for a ValueAnimator, chosen by kind. Kind 0 treats target as an
 * OverlayController. It either fades the overlay and removes blur, or passes the value to the
 * controller's scrolling. Any other kind treats target as a BannerView and turns each frame's
 * change in value into a drag of its pager.
 */
package app.overlay

import android.animation.ValueAnimator
import android.os.SystemClock
import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.mi.appfinder.ui.globalsearch.view.BannerView
import com.mi.appfinder.ui.globalsearch.view.animation.OS3AnimationStrategy
import kotlin.jvm.internal.Ref.FloatRef
import miuix.animation.Folme

class AnimationUpdateListener(
    private val kind: Int,
    private val target: Any,
    private val state: Any,
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            0 -> {
                val window = target as OverlayController
                val value = animation.animatedValue as Float
                val canceler = state as AnimationCanceler
                // The canceler's finishing flag is read on every frame, so changing it
                // mid-animation switches from scrolling to fading on the next update.
                if (canceler.finishing) {
                    window.progress = value
                    window.contentLayout.alpha = value
                    val overlay = window.window
                    Log.d("GlobalSearchOverlayWindow", "onFade:$value")
                    // Exact float comparison: the search bar is hidden only on a frame whose value
                    // is exactly 1.0. The blur request below repeats on every finishing frame
                    // while shiftAnimator is set.
                    if (value == 1.0f) {
                        val container = overlay.overlayController.searchContainer
                        if (container != null) {
                            container.searchBarController.hide()
                        }
                    }
                    val bridge = overlay.shiftAnimator
                    if (bridge != null) {
                        val strategy = bridge.target as OS3AnimationStrategy
                        Log.d("OS3AnimationStrategy", "removeBlur:")
                        Folme.use(strategy)
                            .to("blurRadius", 0, OS3AnimationStrategy.springConfig)
                    }
                } else {
                    window.onScroll(value)
                }
            }

            else -> {
                val tag = BannerView.DEFAULT_PAGE
                val bannerView = target as BannerView
                if (bannerView.isAttachedToWindow) {
                    val newVal = animation.animatedValue as Float
                    // state keeps the previous frame's value. It is updated even when dragging is
                    // disabled, so a later enabled frame moves only by its own change.
                    val ref = state as FloatRef
                    val delta = -(newVal - ref.element)
                    val viewPager = bannerView.viewPager
                    val scrollState = viewPager.fakeDragState
                    val drag = scrollState.dragState
                    if (drag.enabled) {
                        scrollState.targetOffset -= delta
                        // Only whole pixels are scrolled, and the fraction is carried over. For
                        // example, with previous value 0, new value 10.4 and both offsets 0, delta
                        // is -10.4 and targetOffset becomes 10.4. applied is 10 and appliedOffset
                        // becomes 10, so 0.4 is left for the next frame.
                        val applied = Math.round(scrollState.targetOffset - scrollState.appliedOffset)
                        scrollState.appliedOffset += applied
                        val time = SystemClock.uptimeMillis()
                        // Orientation 0 is taken as horizontal, so both the scroll and the
                        // synthetic pointer use x only; otherwise they use y only.
                        val isHorizontal = scrollState.layoutManager.orientation == 0
                        val dx = if (isHorizontal) applied else 0
                        val dy = if (!isHorizontal) applied else 0
                        val ex = if (isHorizontal) scrollState.targetOffset else 0.0f
                        val ey = if (!isHorizontal) scrollState.targetOffset else 0.0f
                        scrollState.recyclerView.scrollBy(dx, dy)
                        // Action 2 is ACTION_MOVE. The event reuses the drag's down time and is
                        // recycled after the tracker records it.
                        val event = MotionEvent.obtain(scrollState.downTime, time, 2, ex, ey, 0)
                        scrollState.velocityTracker.addMovement(event)
                        event.recycle()
                    }
                    ref.element = newVal
                } else {
                    // A detached banner stops the animator instead of touching its pager.
                    animation.cancel()
                }
            }
        }
    }
}
