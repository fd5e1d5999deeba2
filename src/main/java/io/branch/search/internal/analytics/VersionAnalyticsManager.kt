/*
 * Records in shared preferences the earliest timestamp seen for the current SDK version and for
 * the current app version, each under a key built from the version string. The resolve methods
 * return that earliest value and write the given timestamp when nothing is stored yet or when it
 * is not later than the stored one. The app version comes from the package manager and falls back
 * to UNRESOLVED when the package name is not found.
 */
package io.branch.search.internal.analytics

import android.content.SharedPreferences
import android.content.pm.PackageManager
import io.branch.search.internal.util.AppContextHelper
import io.branch.search.internal.util.SharedPrefs

internal class VersionAnalyticsManager(
    private val versionPrefs: SharedPreferences,
    private val versionProvider: VersionProvider
) : TimestampResolver {

    internal interface VersionProvider {
        fun getAppVersion(): String
        fun getSdkVersion(): String
    }

    private class AppVersionProvider(val context: AppContextHelper)
        : VersionProvider {

        private val appVersion = lazy {
            context.run {
                // Evaluated on the first getAppVersion call. A lookup that throws is not cached,
                // so the next call tries again.
                getPackageManager().getPackageInfo(getPackageName(), 0).versionName!!
            }
        }

        override fun getAppVersion(): String {
            return try {
                appVersion.value
            } catch (e: PackageManager.NameNotFoundException) {
                AnalyticsLog.log("VersionAnalyticsManagerImpl.getAppVersion", e)
                UNRESOLVED
            }
        }

        override fun getSdkVersion() = "6.1.7"
    }

    /**
     * Reads and writes the version_analytics preferences file.
     */
    constructor(contextDelegate: AppContextHelper) : this(
        versionPrefs = SharedPrefs.getPrefs(contextDelegate.context, SharedPrefs.PrefsFile.version_analytics),
        versionProvider = AppVersionProvider(contextDelegate)
    )

    override fun resolveSdkTimestamp(timestamp: Long) = storeMinTimestamp(sdkKey, timestamp)

    override fun resolveKeyTimestamp(timestamp: Long) = storeMinTimestamp(versionKey, timestamp)

    // Keeps the earliest timestamp recorded for the key
    private fun storeMinTimestamp(key: String, timestamp: Long): Long {
        // Negative timestamps are rejected, which also keeps -1 free to mean that nothing is
        // stored.
        require(timestamp >= 0) { "Timestamp must be >= 0!" }
        val existingTimestamp = versionPrefs.getLong(key, -1)
        // Example: with 100 stored, 150 returns 100 and nothing changes, while 80 is written and
        // returned. When -1 means nothing is stored, any timestamp is written. An equal timestamp
        // is written again.
        val minTimestamp = if (existingTimestamp != -1L && timestamp > existingTimestamp) {
            existingTimestamp
        } else {
            // apply returns before the value reaches disk.
            versionPrefs.edit().putLong(key, timestamp).apply()
            timestamp
        }
        return minTimestamp
    }

    /**
     * The key changes with the version, so each new SDK or app version starts its own record.
     */
    private val sdkKey get() = "sdk_${versionProvider.getSdkVersion()}"

    private val versionKey get() = "key_${versionProvider.getAppVersion()}"

    companion object {
        private const val UNRESOLVED = "UNRESOLVED"
    }
}
