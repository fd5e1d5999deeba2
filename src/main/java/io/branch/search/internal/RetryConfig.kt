package io.branch.search.internal

/**
 * Data class for the complete retry configuration.
 *
 */
data class RetryConfig(
        val enabled: Boolean = true,
        val retryPolicies: List<RetryPolicy>? = null
)
