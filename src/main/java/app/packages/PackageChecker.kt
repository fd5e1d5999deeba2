package app.packages

import android.content.pm.PackageManager
import app.finder.startup.AppContext

/** Package state checks against the app's package manager. */
object PackageChecker {
    /** True when the package is installed but switched off; a missing package is not disabled. */
    @JvmStatic
    fun isPackageDisabled(packageName: String): Boolean = try {
        AppContext.application.packageManager.getApplicationEnabledSetting(packageName) in
            setOf(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER)
    } catch (e: IllegalArgumentException) {
        false
    }
}
