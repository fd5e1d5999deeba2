package app.finder

import android.content.Intent

/**
 * Hears that the installed apps may have changed and updates the finder's app data in [engine]:
 * a package broadcast applies that package's change at once, so the receivers after it find the
 * app, and the locale, privacy-app and profile broadcasts reload all apps.
 */
class AppChangeMonitor(val engine: RecallEngine) {
    /** Added 1, replaced 2, removed 3, anything else (enabled or disabled) 4, as PackageUpdatedTask codes them. */
    fun onPackageChanged(intent: Intent?) {
        val packageName = intent?.data?.schemeSpecificPart ?: return
        val action = when (intent.action) {
            Intent.ACTION_PACKAGE_ADDED -> 1
            Intent.ACTION_PACKAGE_REPLACED -> 2
            Intent.ACTION_PACKAGE_REMOVED -> 3
            else -> 4
        }
        engine.load(PackageUpdatedTask(action, packageName))
    }

    fun onAppsChanged() {
        engine.start()
    }
}
