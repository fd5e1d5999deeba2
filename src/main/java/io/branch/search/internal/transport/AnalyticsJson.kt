/*
 * Helpers that turn OkHttp traffic into JSON for analytics: they read a JSON payload from a
 * response header, merge exception messages into a JSON object, and build a log record of a
 * request. buildRequestLog relies on collectPriorResponses to walk the priorResponse chain and
 * order it oldest first, so the final response ends up last.
 */
@file:JvmName("RequestLogs")

package io.branch.search.internal.transport

import android.text.TextUtils
import io.branch.search.internal.analytics.AnalyticsLog
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

private val hexChars = ('0'..'9') + ('A'..'F')

/**
 * Examines the [response] for an analytics payload and returns it if found.
 *
 * @param response the network response.
 * @param tag used to log errors
 * @return analytics payload
 */
internal fun parseAnalyticsPayload(response: Response, tag: String): JSONObject? {
    // A missing header gives null, and TextUtils.isEmpty treats null and "" alike, so both cases
    // return null.
    val headerValue = response.header("X-Branch-Analytics-Payload")
    return if (TextUtils.isEmpty(headerValue)) { null } else {
        try {
            JSONObject(headerValue)
        } catch (t: JSONException) {
            // Malformed JSON is logged under "<tag>.executeRequest" and yields null, the same
            // result as an absent header.
            AnalyticsLog.log(
                "$tag.executeRequest",
                "error parsing analytics result: ${headerValue}",
                t
            )
            null
        }
    }
}

/**
 * Prepends [msg] to an existing exception entry, or sets [msg] if there is none.
 */
internal fun addException(analytics: JSONObject, msg: String) {
    // Newest message goes first: existing "A" plus msg "B" stores "B, A".
    val newValue = if (analytics.has("exception")) {
        val existing = analytics.get("exception")
        "$msg, $existing"
    } else {
        msg
    }
    analytics.putOpt("exception", newValue)
}

/**
 * Collect the entire tree of redirects.
 */
private fun collectPriorResponses(response: Response): List<Response> {
    val list = mutableListOf<Response>()
    var current: Response? = response
    // A do-while works because the starting response is non-null; the first entry added is the
    // final response.
    do {
        list += current!!
        current = current.priorResponse
    } while (current != null)
    // After reversing, the list runs from the first hop to the final response, which
    // buildRequestLog reads with last().
    list.reverse()
    return list
}

/**
 * Build a minimal JSON representation of a request and response for logging.
 */
internal fun buildRequestLog(
    requestStartTime: Long,
    requestEndTime: Long,
    requestSize: Int,
    retryCount: Int,
    channel: TransportChannel,
    request: Request,
    response: Response?,
    exception: Exception?
): JSONObject = JSONObject().apply {
    put("start_time", requestStartTime)
    put("channel", channel.toString())
    // Computed as end minus start in whatever unit the caller passes, e.g. 1500 - 1200 = 300.
    put("round_trip_time", requestEndTime - requestStartTime)
    put("size", requestSize)
    put("retry_count", retryCount)
    // Added only when the request carries a String tag.
    request.tag(String::class.java)?.let { put("request_id", it) }

    if (exception != null) {
        val name = exception::class.java.name
        val value = "$name ${exception.message}"
        put("exception", value)
    }

    val requestUrl = request.url

    // With no response (a failed call), status_code is 0 and redirects is empty.
    if (response == null) {
        put("url", requestUrl.toString())
        put("status_code", 0)
        put("redirects", JSONArray())
    } else {
        val responses = collectPriorResponses(response)
        val redirects = JSONArray()
        responses.forEach {
            val redirectUrl = it.request.url
            // Hops at the original URL are skipped: for A answering 302 to B, which answers 200,
            // only {B, 200} is recorded; a direct call gives an empty array.
            if (requestUrl != redirectUrl) {
                val redirect = JSONObject().apply {
                    put("url", redirectUrl.toString())
                    put("status_code", it.code)
                }
                redirects.put(redirect)
            }
        }

        put("url", requestUrl.toString())
        // The reported status is the final hop's code, not the first one's.
        put("status_code", responses.last().code)
        put("redirects", redirects)
    }
}
