package io.branch.search.internal.rawsqlite

/**
 * An internal representation of a scheduled query.
 */
internal data class ScheduledQuery(
    /** The id of the scheduled query. */
    val query_id: Int,

    /** The query to execute. */
    val query: String,

    /** The bindings for the query. */
    val bindings: String?,

    /** The query to determine if the scheduled query should execute. */
    val should_execute_now_query: String,

    /** The bindings for the should-execute-now query. */
    val should_execute_now_query_bindings: String?,

    /** The execution weight */
    val weight: Int,

    /** This groups the nodes that should be executed in one transaction.
     * Should be null if it shouldn't be executed in one transaction. */
    val transaction_group_id: Int?,

    /** If the query probes the query for row values using a cursor. */
    val uses_cursor: Boolean
)
