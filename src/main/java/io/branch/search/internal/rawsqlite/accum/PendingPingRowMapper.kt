/*
 * Converts pending-ping rows into AggregateAnalyticsQueryResult records, each tagged with the job
 * id given at construction. Rows without a params column yield nothing. Missing scheduling columns
 * fall back to defaults, while the device-constraint columns stay null when they are absent.
 * postProcess returns the collected records as a new list.
 */
package io.branch.search.internal.rawsqlite.accum

import android.database.Cursor
import io.branch.search.internal.rawsqlite.AggregateAnalyticsQueryResult
import io.branch.search.internal.rawsqlite.CursorMapper
import io.branch.search.internal.util.getBooleanOrNullByName
import io.branch.search.internal.util.getIntOrNullByName
import io.branch.search.internal.util.getLongOrNullByName
import io.branch.search.internal.util.getStringByColumn

internal class PendingPingRowMapper(
    private val jobId: Int
) : CursorMapper<AggregateAnalyticsQueryResult, List<AggregateAnalyticsQueryResult>> {

    override fun readRow(cur: Cursor): AggregateAnalyticsQueryResult? {
        val paramsColumn = cur.getColumnIndex("params")
        // getColumnIndex returns -1 when the cursor lacks the column, so for such a cursor every
        // row is skipped.
        if (paramsColumn == -1) return null

        // A missing timestamp becomes the current time, and missing wait bounds become 60,000 ms
        // (one minute) and 86,400,000 ms (24 hours). The int backoff is widened to Long.
        return AggregateAnalyticsQueryResult(
            params = cur.getStringByColumn("params"),
            timestamp = cur.getLongOrNullByName("timestamp") ?: System.currentTimeMillis(),
            min_wait_time = cur.getLongOrNullByName("min_wait_time") ?: 60_000,
            max_wait_time = cur.getLongOrNullByName("max_wait_time") ?: 86_400_000,
            query_id = jobId,
            initial_backoff_millis = cur.getIntOrNullByName("initial_backoff_millis")?.toLong(),
            back_off_type = cur.getIntOrNullByName("back_off_type"),
            only_on_wifi = cur.getBooleanOrNullByName("only_on_wifi"),
            must_not_have_low_battery = cur.getBooleanOrNullByName("must_not_have_low_battery"),
            requires_connectivity = cur.getBooleanOrNullByName("requires_connectivity"),
            requires_charging = cur.getBooleanOrNullByName("requires_charging"),
            requires_storage_not_low = cur.getBooleanOrNullByName("requires_storage_not_low"),
            requires_idle_device = cur.getBooleanOrNullByName("requires_idle_device")
        )
    }

    override fun postProcess(
        pings: List<AggregateAnalyticsQueryResult>
    ) = pings.toList()
}
