package api

import api.result.AnalyticsRecord
import app.legacy.PseudoLocalPackageImpl
import app.legacy.PseudoLocalShortcutImpl

/**
 * What the workflows read of the device's apps and shortcuts, and where they record the analytics
 * of those reads.
 */
internal interface AppProvider {
    /** The installed apps that can be launched, one per user. */
    fun launchableApps(): List<PseudoLocalPackageImpl>

    /** The stored shortcuts of [packages]. */
    fun shortcutsFor(packages: List<String>): List<PseudoLocalShortcutImpl>

    fun recordAnalytics(analytics: AnalyticsRecord)
}
