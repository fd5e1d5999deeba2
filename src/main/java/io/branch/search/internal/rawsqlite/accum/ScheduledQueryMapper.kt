/*
 * Reads scheduled-query rows into ScheduledQuery values, then joins consecutive queries that share
 * a non-null transaction group id into ScheduledQueryTransactionGroup entries. The groups keep
 * cursor order, so the order of the query's rows decides the grouping. uses_cursor is true only
 * when the column holds exactly 1.
 */
package io.branch.search.internal.rawsqlite.accum

import android.database.Cursor
import io.branch.search.internal.rawsqlite.CursorMapper
import io.branch.search.internal.rawsqlite.ScheduledQuery
import io.branch.search.internal.rawsqlite.ScheduledQueryTransactionGroup
import io.branch.search.internal.util.getIntByColumn
import io.branch.search.internal.util.getIntOrNullByName
import io.branch.search.internal.util.getStringByColumn
import io.branch.search.internal.util.getStringOrNullByName

internal class ScheduledQueryMapper :
    CursorMapper<ScheduledQuery, List<ScheduledQueryTransactionGroup>> {

    override fun readRow(cur: Cursor) = ScheduledQuery(
        query_id = cur.getIntByColumn("query_id"),
        query = cur.getStringByColumn("query"),
        bindings = cur.getStringOrNullByName("bindings"),
        should_execute_now_query = cur.getStringByColumn("should_execute_now_query"),
        should_execute_now_query_bindings = cur.getStringOrNullByName(
            "should_execute_now_query_bindings"
        ),
        weight = cur.getIntByColumn("weight"),
        transaction_group_id = cur.getIntOrNullByName("transaction_group_id"),
        uses_cursor = cur.getIntByColumn("uses_cursor") == 1
    )

    /**
     * Collapses queries that should be run in a transaction together, into [ScheduledQueryTransactionGroup]s.
     */
    override fun postProcess(
        scheduledQueries: List<ScheduledQuery>
    ): List<ScheduledQueryTransactionGroup> {
        val transactionQueries = mutableListOf<ScheduledQueryTransactionGroup>()
        // For the group ids 5, 5, null, null, 5 this yields the groups [5: two queries], [null],
        // [null] and [5: one query]. Queries with a null id never merge, and an id that reappears
        // after a different one starts a new group.
        scheduledQueries.forEach { query ->
            if (transactionQueries.size != 0 &&
                // we're in a transaction group
                transactionQueries.last().transactionGroupId == query.transaction_group_id &&
                query.transaction_group_id != null) {
                // this is in a transaction
                transactionQueries.last().scheduledQueries += query
            } else {
                // The group gets a mutable list so that following queries with the same id can be
                // appended to it.
                transactionQueries += ScheduledQueryTransactionGroup(
                    query.transaction_group_id,
                    mutableListOf(query)
                )
            }
        }
        return transactionQueries
    }
}
