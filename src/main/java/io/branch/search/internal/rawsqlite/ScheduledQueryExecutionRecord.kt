package io.branch.search.internal.rawsqlite

/**
 * An internal representation of a job execution record.
 */
internal data class ScheduledQueryExecutionRecord(
    /** The query id. */
    val query_id: Int,

    /** The timestamp when execution was done. */
    val timestamp: Long,

    /** The amount of time took to execute the scheduled query. */
    val duration: Long,

    /** The error class name, or null if the execution succeeded. */
    val error: String?
)
