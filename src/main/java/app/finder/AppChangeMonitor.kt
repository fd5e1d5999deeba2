package app.finder

/**
 * Hears that the installed apps may have changed (package, locale, privacy-app and profile
 * broadcasts) and tells each of its listeners.
 */
class AppChangeMonitor {
    val listeners = java.util.concurrent.CopyOnWriteArrayList<Runnable>()

    fun onAppsChanged() {
        listeners.forEach { it.run() }
    }
}
