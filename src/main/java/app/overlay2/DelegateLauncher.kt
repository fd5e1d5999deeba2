/*
 * During setup, starts DelegateActivity from the overlay window no more than once, and only when
 * ActivityStarter allows it, raising its pending-initialization flag first.
 */
package app.overlay2

import android.content.Intent
import app.activity.ActivityHost
import starter.ActivityStarter
import app.search.ui.UiController
import com.mi.appfinder.ui.globalsearch.overlay.DelegateActivity
import com.mi.appfinder.ui.globalsearch.overlay.SearchOverlayWindow

/**
 * Launches [DelegateActivity] at most once.
 */
class DelegateLauncher(host: ActivityHost) : UiController(host) {

    @JvmField
    var launched = false

    @JvmField
    var launchRequested: Boolean = false

    override fun onSetup() {
        // The context must be a SearchOverlayWindow, or the cast below throws ClassCastException.
        if (!launched && ActivityStarter.shouldStartDelegate()) {
            DelegateActivity.cmpInitPending = true
            (context as SearchOverlayWindow).startActivityIfNeeded(
                Intent(context, DelegateActivity::class.java),
                -73746
            )
            // Set even if startActivityIfNeeded did not start the activity, so later setups never
            // retry.
            launched = true
        }
    }
}
