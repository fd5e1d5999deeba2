package io.branch.search.internal.rawsqlite

/**
 * The query run to find out the order to execute scheduled queries.
 */
internal abstract class ScheduledQuerySql {
    companion object {
        /**
         * Whole groups are ordered by their lightest member, and rows inside a group by their own
         * weight.
         */
        @JvmStatic
        val sql = """
            |SELECT
            |  *,
            |  CASE WHEN transaction_group_id IS NULL THEN weight
            |       ELSE MIN(weight) OVER (PARTITION BY transaction_group_id) END AS lowest_weight_in_group
            |FROM scheduled_queries
            |ORDER BY
            |  lowest_weight_in_group ASC,
            |  transaction_group_id ASC,
            |  weight ASC
        """.trimMargin()
    }
}
