package app.search5

import android.content.Context

/**
 * The packages that handle settings and contacts on this device; PackageSyncTask looks them up
 * and keeps these defaults when nothing answers.
 */
class DefaultPackages(val context: Context) {
    @Volatile
    var defaultSettingsPackage: String = "com.android.settings"

    @Volatile
    var defaultContactsPackage: String = "com.android.contacts"

    /**
     * Contact actions without a chosen app go to the contacts app.
     */
    val fallbackPackage: String
        get() = defaultContactsPackage
}
