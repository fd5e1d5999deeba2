package io.branch.search.internal

/**
 * A retry policy of a given [policyType] with its delays.
 */
class RetryPolicy(
        val policyType: String,
        val initialDelay: Long,
        val maxDelay: Long
)
