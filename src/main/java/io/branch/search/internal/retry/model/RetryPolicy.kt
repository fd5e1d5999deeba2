package io.branch.search.internal.retry.model

/**
 * Describes how retries are scheduled.
 */
internal class RetryPolicy(
        val policyType: RetryPriority,
        val initialDelay: Long,
        val maxDelay: Long
)
