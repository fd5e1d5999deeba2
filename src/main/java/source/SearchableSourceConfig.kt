package source

import app.capability.CapabilityProvider
import app.search.config2.SearchPrefs

/**
 * Switches of the other apps' searchable sources.
 */
object SearchableSourceConfig {
    /** Whether the user left the app's own searchable-source switch on. */
    @JvmStatic
    fun hasExternalAppSettingEnabled(packageName: String?): Boolean {
        if (packageName == null) {
            return false
        }
        return SearchPrefs.isComponentSwitchOn(CapabilityProvider.normalizePackage(packageName))
    }
}
