package app.callbacks

import app.finder.AppChangeMonitor

/**
 * Kept by the user profile tracker and run when a managed profile is added or removed: tells the
 * monitor that the installed apps may have changed.
 */
class ProfileChangeListener(val monitor: AppChangeMonitor, val kind: Int) : Runnable {
    override fun run() {
        monitor.onAppsChanged()
    }
}
