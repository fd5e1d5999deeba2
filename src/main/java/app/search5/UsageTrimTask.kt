/*
 * Runnable for background work on shortcut usage data, chosen by kind. Kind 0 hands the timestamp
 * to the updater's update. Any other kind trims search and usage times older than 180 days before
 * nowTimestamp from every stored ShortcutUsage, then writes them all back in one put. The before
 * and after counts are gathered only for the debug log.
 */
package app.search5

import io.branch.search.sesame_lite.internal.ShortcutUsage

internal class UsageTrimTask(
    private val updater: AppUsageUpdater,
    private val nowTimestamp: Long,
    private val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> updater.update(nowTimestamp)
            else -> {

                // Touching databaseLazy.value opens the database if it is not open yet.
                val usageBox = updater.databaseLazy.value.usageBox

                // usageBox.count() is only called when debug logging is on.
                if (SearchConfigHolder.config.level.ordinal >= 3) {
                    // Times older than 180 days are dropped
                    val cutoff = nowTimestamp - 15552000000L
                    SearchConfigHolder.config.writer.debug(
                        "SSML-FrontEnd",
                        "Trimming old search & usage times from ${usageBox.count()} " +
                                "usages when older than ${formatTimestamp(cutoff)} " +
                                "[$cutoff]"
                    )
                }

                var searchTimesCountStart = 0
                var searchTimesCountFinish = 0

                var usageTimesCountStart = 0
                var usageTimesCountFinish = 0

                val usagesToUpdate: MutableList<ShortcutUsage> = mutableListOf()

                usageBox
                    .all
                    .forEach { u: ShortcutUsage ->

                        searchTimesCountStart += u.searchOpenTimes.size
                        usageTimesCountStart += u.usageStatsTimes.size

                        // Uses the same 180-day cutoff as the log line, in milliseconds: 180 ×
                        // 86,400,000 = 15,552,000,000.
                        u.trimTimes(nowTimestamp - 15552000000L)

                        searchTimesCountFinish += u.searchOpenTimes.size
                        usageTimesCountFinish += u.usageStatsTimes.size

                        // Every usage is queued, even one that trimTimes left unchanged.
                        usagesToUpdate.add(u)
                    }

                if (SearchConfigHolder.config.level.ordinal >= 3)
                    SearchConfigHolder.config.writer.debug(
                        "SSML-AppUsageUpdater",
                        "Updating ${usagesToUpdate.size} ShortcutUsage..."
                    )

                // A single batched write stores all trimmed records after the scan.
                usageBox.put(usagesToUpdate)

                if (SearchConfigHolder.config.level.ordinal >= 3)
                    SearchConfigHolder.config.writer.debug(
                        "SSML-AppUsageUpdater",
                        "Finished trimming times: " +
                                "search times count: $searchTimesCountStart -> $searchTimesCountFinish; " +
                                "usage times count: $usageTimesCountStart -> $usageTimesCountFinish"
                    )
            }
        }
    }
}
