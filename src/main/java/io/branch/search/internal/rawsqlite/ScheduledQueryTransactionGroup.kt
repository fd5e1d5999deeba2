package io.branch.search.internal.rawsqlite

/**
 * Groups together scheduled queries, either with a transaction group ID or ungrouped.
 */
internal data class ScheduledQueryTransactionGroup(
    val transaction_group_id: Int?,
    val scheduled_queries: List<ScheduledQuery>
)
