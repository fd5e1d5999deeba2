package app.finder

import android.content.Intent
import java.util.function.Consumer

/**
 * One of the app-change broadcasts an AppChangeMonitor registers: [source] 0 package changes,
 * 1 locale, 2 privacy apps. Each received broadcast tells the monitor.
 */
class BroadcastHandler(val monitor: AppChangeMonitor, val source: Int) : Consumer<Intent?> {
    override fun accept(intent: Intent?) {
        monitor.onAppsChanged()
    }
}
