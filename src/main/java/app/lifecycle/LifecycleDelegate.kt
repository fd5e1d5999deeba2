package app.lifecycle

import android.content.Intent
import androidx.fragment.app.FragmentController
import com.mi.appfinder.ui.globalsearch.overlay.SearchOverlayWindow

/**
 * The overlay window's fragment host as its controller and zero page reach it: resume is
 * dispatched to the window's fragments, and whether the window is resumed is shared.
 */
class LifecycleDelegate(val window: SearchOverlayWindow) {
    val fragmentController: FragmentController
        get() = window.m_controller

    /** A new launch intent reaches the window's search container. */
    fun onNewIntent(intent: Intent?) {
        window.m_searchContainer?.showInitial()
    }

    fun dispatchResume() {
        resumed = true
        window.m_controller.dispatchResume()
    }

    fun dispatchPause() {
        resumed = false
        window.m_controller.dispatchPause()
    }

    companion object {
        @Volatile
        private var resumed = false

        @JvmStatic
        fun isResumed() = resumed
    }
}
