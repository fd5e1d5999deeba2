package io.branch.search.internal.rawsqlite

/**
 * Query result POJO for aggregate analytics query.
 */
internal data class AggregateAnalyticsQueryResult(
    val params: String,
    val query_id: Int,
    val timestamp: Long,
    val min_wait_time: Long,
    val max_wait_time: Long,
    val initial_backoff_millis: Long?,
    val back_off_type: Int?,
    val only_on_wifi: Boolean?,
    val must_not_have_low_battery: Boolean?,
    val requires_connectivity: Boolean?,
    val requires_charging: Boolean?,
    val requires_storage_not_low: Boolean?,
    val requires_idle_device: Boolean?,
)
