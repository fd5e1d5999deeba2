/*
 * Pairs a retry record with the time it should next run.
 */
package io.branch.search.internal.retry

import io.branch.search.internal.retry.model.RetryRecord

internal data class Schedule(
    val entry: RetryRecord,
    val nextExecutionTime: Long,
)
