package app.search5

import io.branch.search.sesame_lite.internal.ShortcutUsage

/**
 * kind 0 updates usages at nowTimestamp. Any other value trims search and usage times older than
 * the cutoff.
 */
internal class UsageTrimTask(
    private val updater: AppUsageUpdater,
    private val nowTimestamp: Long,
    private val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> updater.updateUsages(nowTimestamp)
            else -> {

                val usageBox = updater.database.usageBox

                if (logger.level.ordinal >= 3) {
                    // Times older than 180 days are dropped
                    val cutoff = nowTimestamp - 15552000000L
                    logger.writer.debug(
                        "SSML-FrontEnd",
                        "Trimming old search & usage times from ${usageBox.b()} " +
                                "usages when older than ${formatTimestamp(cutoff)} " +
                                "[$cutoff]"
                    )
                }

                // These counts feed only the final log line.
                var searchTimesCountStart = 0
                var searchTimesCountFinish = 0

                var usageTimesCountStart = 0
                var usageTimesCountFinish = 0

                val usagesToUpdate: MutableList<ShortcutUsage> = mutableListOf()

                usageBox
                    .i()
                    .b()
                    .forEach { u: ShortcutUsage ->

                        searchTimesCountStart += u.searchTimesSize
                        usageTimesCountStart += u.usageTimesSize

                        // 15552000000 ms = 180 × 86,400,000. This must match the cutoff logged
                        // above, and it is computed here so trimming runs at any log level.
                        u.trimTimes(nowTimestamp - 15552000000L)

                        searchTimesCountFinish += u.searchTimesSize
                        usageTimesCountFinish += u.usageTimesSize

                        // Every usage is queued, even when nothing was trimmed.
                        usagesToUpdate.add(u)
                    }

                if (logger.level.ordinal >= 3)
                    logger.writer.debug(
                        "SSML-AppUsageUpdater",
                        "Updating ${usagesToUpdate.size} ShortcutUsage..."
                    )

                // All trimmed usages are written in one batch.
                usageBox.h(usagesToUpdate)

                if (logger.level.ordinal >= 3)
                    logger.writer.debug(
                        "SSML-AppUsageUpdater",
                        "Finished trimming times: " +
                                "search times count: $searchTimesCountStart -> $searchTimesCountFinish; " +
                                "usage times count: $usageTimesCountStart -> $usageTimesCountFinish"
                    )
            }
        }
    }
}
