/*
 * Immutable analytics record describing one API call's timing, outcome and identifiers.
 */
package app.legacy

import api.result.AnalyticsRecord

data class ApiCallAnalyticsImpl(
    val startTime: Long,
    val endTime: Long,
    val success: Boolean,
    val requestId: String,
    val api: String,
    val exception: String?
) : AnalyticsRecord
