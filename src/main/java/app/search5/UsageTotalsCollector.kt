package app.search5

import io.objectbox.query.QueryConsumer
import app.search3.keepRecentTimes
import io.branch.search.sesame_lite.internal.ShortcutUsage
import kotlin.jvm.internal.Ref

/**
 * Counts the usage times of each [ShortcutUsage] before and after
 * dropping the times outside of [cutoff], updates its max times
 * and collects it into [usages].
 *
 * @param usageCount Total search open times before filtering.
 * @param otherUsageCount Total usage stats times before filtering.
 * @param cutoff Cutoff timestamp the usage history is filtered by.
 * @param usageCountAfter Total search open times after filtering.
 * @param otherUsageCountAfter Total usage stats times after filtering.
 * @param usages ArrayList where results are collected.
 */
internal class UsageTotalsCollector(
    private val usageCount: Ref.IntRef,
    private val otherUsageCount: Ref.IntRef,
    private val cutoff: Long,
    private val usageCountAfter: Ref.IntRef,
    private val otherUsageCountAfter: Ref.IntRef,
    private val usages: ArrayList<ShortcutUsage>
) : QueryConsumer<ShortcutUsage> {

    /**
     * Counts are taken before and after filtering, so the difference shows how many times the
     * cutoff dropped.
     */
    override fun accept(value: ShortcutUsage) {
        usageCount.element += value.searchOpenTimes.size
        otherUsageCount.element += value.usageStatsTimes.size

        value.searchOpenTimes = value.searchOpenTimes.keepRecentTimes(cutoff)
        value.usageStatsTimes = value.usageStatsTimes.keepRecentTimes(cutoff)

        usageCountAfter.element += value.searchOpenTimes.size
        otherUsageCountAfter.element += value.usageStatsTimes.size

        // The max times are the last remaining entries, or -1 when the list is empty.
        value.maxSearchTime = value.searchOpenTimes.lastOrNull() ?: -1
        value.maxUsageTime = value.usageStatsTimes.lastOrNull() ?: -1

        usages.add(value)
    }
}
