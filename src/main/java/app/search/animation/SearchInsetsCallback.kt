/*
 * Each keyboard-animation frame feeds the current insets through
 * SearchBarAnimator.computeTranslation into the bar's translationY, unless reset has disabled the
 * animator or the bar is hidden.
 */
package app.search.animation

import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Moves the search bar frame by frame while the keyboard slides in or out.
 */
class SearchInsetsCallback(private val animator: SearchBarAnimator) :
    WindowInsetsAnimationCompat.Callback(DISPATCH_MODE_STOP) {

    /**
     * With DISPATCH_MODE_STOP, these frames are not passed on to the bar's child views.
     */
    override fun onProgress(
        insets: WindowInsetsCompat,
        runningAnimations: MutableList<WindowInsetsAnimationCompat>
    ): WindowInsetsCompat {
        if (animator.enabled && !animator.isHidden) {
            val ime = insets.getInsets(WindowInsetsCompat.Type.ime())
            animator.view.translationY = SearchBarAnimator.computeTranslation(animator, ime, insets)
            animator.notifyChanged()
        }
        return insets
    }
}
