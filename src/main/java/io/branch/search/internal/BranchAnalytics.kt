package io.branch.search.internal

import org.json.JSONObject

/**
 * The library's analytics as its workflows and trackers see them: events and errors to record.
 */
interface BranchAnalytics {
    fun recordEvent(name: String, payload: JSONObject, isInternal: Boolean)

    fun logError(tag: String, throwable: Throwable)

    fun logMessageError(tag: String, message: String?, throwable: Throwable)
}
