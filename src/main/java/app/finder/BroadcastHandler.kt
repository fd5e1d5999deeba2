package app.finder

import android.content.Intent
import java.util.function.Consumer

/**
 * One of the app-change broadcasts an AppChangeMonitor registers: [source] 0 package changes,
 * 1 locale, 2 privacy apps. A package broadcast hands its package to the monitor; the others tell
 * it that all apps may have changed.
 */
class BroadcastHandler(val monitor: AppChangeMonitor, val source: Int) : Consumer<Intent?> {
    override fun accept(intent: Intent?) {
        if (source == 0) {
            monitor.onPackageChanged(intent)
        } else {
            monitor.onAppsChanged()
        }
    }
}
