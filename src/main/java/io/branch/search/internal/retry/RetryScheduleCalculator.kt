/*
 * Sorts the policies by initial delay and splits each record into a timed run or a drop. NEW
 * records run at now. Other records take the policy with the largest initial delay not above their
 * age. They are dropped when no policy matches or the policy is DROP, and otherwise are scheduled
 * at the next interval boundary.
 */
package io.branch.search.internal.retry

import io.branch.search.internal.retry.model.EntryState
import io.branch.search.internal.retry.model.RetryPolicy
import io.branch.search.internal.retry.model.RetryPriority
import io.branch.search.internal.retry.model.RetryRecord

internal object RetryScheduleCalculator {

    fun computeSchedule(
        entries: List<RetryRecord>,
        policies: List<RetryPolicy>,
        now: Long,
    ): ScheduleResult {

        // Sorting lets the backward scan in findLastIndexAtOrBefore return the latest policy
        // already reached.
        val sortedPolicies = policies.sortedBy { it.initialDelay }
        var result = ScheduleResult(emptyList(), emptyList())

        for (entry in entries) {
            val elapsedSinceCreateTime = now - entry.createTime
            val policyIndex = findLastIndexAtOrBefore(sortedPolicies, elapsedSinceCreateTime)
            // An age below every initial delay gives -1, so getOrNull yields null and the record
            // is dropped.
            val policy = if (entry.state == EntryState.NEW) null else sortedPolicies.getOrNull(policyIndex)
            when {
                entry.state == EntryState.NEW ->
                    result = result.copy(
                        scheduled = result.scheduled + Schedule(entry, now)
                    )

                policy == null || policy.policyType == RetryPriority.DROP ->
                    result = result.copy(
                        drop = result.drop + entry
                    )

                else -> {
                    val timeSinceInitial = elapsedSinceCreateTime - policy.initialDelay

                    // Delay until the next full interval counted from the policy's initial delay.
                    val nextExecutionTime =
                        now + (if (timeSinceInitial % policy.maxDelay > 0) {
                            policy.maxDelay - (timeSinceInitial % policy.maxDelay)
                        } else 0L)

                    result = result.copy(
                        scheduled = result.scheduled + Schedule(entry, nextExecutionTime)
                    )
                }
            }
        }
        return result
    }

    // Index of the last policy whose initial delay is at most elapsed, or -1 if there is none.
    fun findLastIndexAtOrBefore(policies: List<RetryPolicy>, elapsed: Long): Int {
        for (i in policies.indices.reversed()) {
            if (policies[i].initialDelay <= elapsed) return i
        }
        return -1
    }
}
