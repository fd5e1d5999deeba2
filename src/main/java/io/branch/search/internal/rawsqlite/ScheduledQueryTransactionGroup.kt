package io.branch.search.internal.rawsqlite

/**
 * Groups together scheduled queries, either with a transaction group ID or ungrouped.
 */
internal data class ScheduledQueryTransactionGroup(
    val transactionGroupId: Int?,
    val scheduledQueries: MutableList<ScheduledQuery>
)
