package app.search9

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.mi.appfinder.ui.globalsearch.view.CleanView

/**
 * Ends the clean view's used-memory animation: the ring is set to the used memory, and the cache
 * title is updated too when showText is set.
 */
class ShowCallbackTask(
    private val showText: Boolean,
    private val view: CleanView,
    private val cacheSize: Int
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        view.updateCacheProgress(0, cacheSize, showText)
    }
}
