/*
 * Builds one JSON record per local API call, holding round-trip time, channel, source, request id,
 * success and optional exception text, and records it as a "local_api_calls" analytics event. A
 * JSONException while filling it is logged with the request id, and the event is still recorded
 * with whichever fields were put before the failure.
 */
package io.branch.search.internal.interfaces

import io.branch.search.internal.AnalyticsManager
import org.json.JSONException
import org.json.JSONObject

abstract class LocalCallTracker {
    companion object {
        /**
         * Collecting information about the result of a local call, then sending it through Analytics.
         */
        fun trackLocalCall(
            startTime: Long,
            endTime: Long,
            success: Boolean,
            source: String,
            requestId: String,
            api: String,
            analytics: AnalyticsManager,
            exception: String?
        ) {
            // Collect info about the local call
            val json = JSONObject()
            try {
                // Difference of the two timestamps, e.g. start 1000 and end 1250 give 250 in
                // whatever unit the caller passes.
                json.put("round_trip_time", endTime - startTime)
                json.put("channel", api)
                json.put("source", source)
                json.put("request_id", requestId)
                json.put("success", success)
                if (exception != null) json.put("exception", exception)
            } catch (e: JSONException) {
                // unlikely, but should be handled
                analytics.logErrorWithExtras(
                    "LIRewrite.trackLocalCall",
                    e,
                    mapOf("request_id" to requestId)
                )
            }
            analytics.recordEvent(
                "local_api_calls",
                json,
                false
            )
        }
    }
}
