package app.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.widget.AutoCompleteTextView

/**
 * Drives the bottom panel: its show animator, the quick-touch check on touch-up and the checked
 * state that mirrors the text field's popup.
 */
open class BottomSheetController(@JvmField val textView: AutoCompleteTextView) {
    @JvmField var animator: Animator = ValueAnimator.ofFloat(0f, 1f)
    @JvmField var lastTouchTime = 0L
    @JvmField var isQuickTouch = true
    @JvmField var popupShowing = false
    @JvmField var checked = false
    @JvmField var quickTouches = 0

    /** Sets the animator back to its start before it runs again. */
    open fun prepare() {
        animator.cancel()
    }

    /** Counts touch-ups that follow the previous one quickly. */
    open fun onTouchUp() {
        if (isQuickTouch) quickTouches++ else quickTouches = 0
    }

    open fun setChecked(checked: Boolean) {
        this.checked = checked
    }

    open fun reset() {
        animator.cancel()
        checked = false
        popupShowing = false
        quickTouches = 0
    }
}
