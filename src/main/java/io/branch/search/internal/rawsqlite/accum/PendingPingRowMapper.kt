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
) : CursorMapper<AggregateAnalyticsQueryResult> {

    override fun readRow(cur: Cursor): AggregateAnalyticsQueryResult? {
        val paramsColumn = cur.getColumnIndex("params")
        // Rows without a params column yield no ping.
        if (paramsColumn == -1) return null

        // A missing timestamp means now; missing wait times default to 60,000 ms (1 minute) and
        // 86,400,000 ms (24 hours). Missing backoff and constraint columns stay null.
        return AggregateAnalyticsQueryResult(
            params = cur.getStringByColumn("params"),
            timestamp = cur.getLongOrNullByName("timestamp") ?: System.currentTimeMillis(),
            minLatencyMillis = cur.getLongOrNullByName("min_wait_time") ?: 60_000,
            maxLatencyMillis = cur.getLongOrNullByName("max_wait_time") ?: 86_400_000,
            jobId = jobId,
            initialBackoffMillis = cur.getIntOrNullByName("initial_backoff_millis")?.toLong(),
            backoffType = cur.getIntOrNullByName("back_off_type"),
            onlyOnWifi = cur.getBooleanOrNullByName("only_on_wifi"),
            mustNotHaveBatteryNotLow = cur.getBooleanOrNullByName("must_not_have_low_battery"),
            mustRequireNetwork = cur.getBooleanOrNullByName("requires_connectivity"),
            mustRequireCharging = cur.getBooleanOrNullByName("requires_charging"),
            mustHaveStorageNotLow = cur.getBooleanOrNullByName("requires_storage_not_low"),
            mustBeIdle = cur.getBooleanOrNullByName("requires_idle_device")
        )
    }

    override fun postProcess(
        pings: List<AggregateAnalyticsQueryResult>
    ) = pings.toList()
}
