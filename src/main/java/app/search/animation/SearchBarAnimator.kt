package app.search.animation

import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.bridge.CallbackBridge
import app.search.ui.UiController
import com.mi.appfinder.ui.globalsearch.searchBar.SearchBar

/**
 * Keeps the bottom search bar above the keyboard: the insets listener and the insets animation
 * callback set the bar's translation from the keyboard's height. While hidden, the bar keeps its
 * offset and only the keyboard's visibility is tracked; after reset it no longer moves.
 */
class SearchBarAnimator(@JvmField val view: SearchBar, @JvmField val controller: UiController) {
    @JvmField
    var enabled = true

    @JvmField
    var imeVisible = false

    var isHidden = false

    /** The container's bridge, told when the keyboard opens or closes; cleared on destroy. */
    @JvmField
    var callback: CallbackBridge? = null

    var listener: CallbackBridge?
        get() = callback
        set(value) {
            callback = value
        }

    /** The screen is going away: the bar stops following the keyboard. */
    fun release() {
        reset()
    }

    fun notifyChanged() {
        view.invalidate()
    }

    /**
     * Ends the keyboard-follow step for the bar's new content (SearchViewTask kind 3): the bar
     * settles at the keyboard's current height.
     */
    fun stop() {
        val insets = ViewCompat.getRootWindowInsets(view)
        if (!enabled || isHidden || insets == null) return
        view.translationY = computeTranslation(this, insets.getInsets(WindowInsetsCompat.Type.ime()), insets)
        notifyChanged()
    }

    fun reset() {
        enabled = false
        view.translationY = 0f
    }

    companion object {
        /**
         * The keyboard's height above the navigation bar, as an upward translation.
         */
        @JvmStatic
        fun computeTranslation(helper: SearchBarAnimator, imeInsets: Insets, insets: WindowInsetsCompat): Float {
            val navigationBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            return -maxOf(0, imeInsets.bottom - navigationBottom).toFloat()
        }
    }
}
