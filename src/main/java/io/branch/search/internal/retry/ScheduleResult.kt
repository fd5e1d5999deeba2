/*
 * Holds computeSchedule's output: records with run times, and records dropped.
 */
package io.branch.search.internal.retry

import io.branch.search.internal.retry.model.RetryRecord

internal data class ScheduleResult(
    val scheduled: List<Schedule>,
    val drop: List<RetryRecord>,
)
