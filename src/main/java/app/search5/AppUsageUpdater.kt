/*
 * Brings shortcut usage records up to date from the system's usage events, then runs UsageTrimTask
 * on the stored usage data. Each call scans the window from the previously saved time up to
 * currentTime through UsageEventScanner inside one store transaction. It saves currentTime as the
 * start of the next window. UsageTrimTask then runs in a separate transaction whether or not the
 * scan ran.
 */
package app.search5

import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Process
import android.os.UserManager
import com.bumptech.glide.c_2

/**
 * Scans through UsageStats and updates shortcuts usage times.
 */
class AppUsageUpdater(
    val context: Context,
    val databaseLazy: Lazy<SearchDatabase>,
    val prefsLazy: Lazy<PrefsStore>
) {

    fun update(currentTime: Long) {
        val context = context
        val db = databaseLazy

        if (c_2.hasUsageStatsPermission(context)) {
            val prefs = prefsLazy

            // Defaults to -1 when no update has been stored yet, and that value becomes the scan's
            // begin time.
            val lastUpdated = prefs.value.prefs.getLong(KEY_APP_USAGE_STATE_LAST_UPDATED, -1L)
            val scanTime = currentTime

            // The new time is saved before the scan runs, so the next call starts its window here.
            prefs.value.prefs.edit().putLong(KEY_APP_USAGE_STATE_LAST_UPDATED, scanTime).apply()

            val logger = SearchConfigHolder.config
            // Ordinal 3 and above enables debug output, and the count query on usageBox runs only
            // in that case.
            if (logger.level.ordinal >= 3) {
                logger.writer.debug(
                    TAG, "Last updated: ${formatTimestamp(lastUpdated)}; now: ${formatTimestamp(scanTime)}; " +
                        "DB.usageBox.count=${db.value.usageBox.count()}"
                )
            }

            val startTime = System.nanoTime()
            val usm = context.getSystemService(UsageStatsManager::class.java)
            if (usm != null) {
                val userSerial = context.getSystemService(UserManager::class.java)!!
                    .getSerialNumberForUser(Process.myUserHandle())

                // The scanner reads shortcuts, reads usages and writes them back inside this
                // single transaction.
                db.value.store.runInTx(
                    UsageEventScanner(this, usm, lastUpdated, scanTime, userSerial)
                )

                val elapsed = System.nanoTime() - startTime

                if (logger.level.ordinal >= 3) {
                    logger.writer.debug(TAG, "Finished UsageStats update: elapsed=${formatDurationMs(elapsed)}")
                }
            }
        }

        // Failures here are logged at ordinal 1 or above and otherwise swallowed, so they never
        // reach the caller.
        try {
            db.value.store.runInTx(UsageTrimTask(this, currentTime, 1))
        } catch (e: Throwable) {
            val logger = SearchConfigHolder.config
            if (logger.level.ordinal >= 1) {
                logger.writer.error(TAG, e)
            }
        }
    }

    companion object {

        /** Preference key holding the time of the last update. */
        const val KEY_APP_USAGE_STATE_LAST_UPDATED = "app_usage_state_last_updated"

        private const val TAG = "SSML-AppUsageUpdater"
    }
}
