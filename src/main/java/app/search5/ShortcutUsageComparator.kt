package app.search5

import app.search3.FuzzyUtils
import io.branch.search.sesame_lite.internal.ShortcutUsage

/**
 * Ranks stored usages best first: with [preferRecent] by the latest open (from search or from
 * usage stats), otherwise by the frecency of both time lists at [now].
 */
internal class ShortcutUsageComparator(private val now: Long, private val preferRecent: Boolean) : Comparator<ShortcutUsage> {
    override fun compare(a: ShortcutUsage, b: ShortcutUsage): Int = score(b).compareTo(score(a))

    private fun score(usage: ShortcutUsage): Double =
        if (preferRecent) maxOf(usage.maxUsageTime, usage.maxSearchTime).toDouble()
        else FuzzyUtils.frecencyScore(usage.usageStatsTimes, now) + FuzzyUtils.frecencyScore(usage.searchOpenTimes, now)
}
