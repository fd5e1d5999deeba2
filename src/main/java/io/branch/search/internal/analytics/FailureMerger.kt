/*
 * Merges one incoming JSON event into a buffer's collection, and only events under the key
 * failures are deduplicated.
 */
package io.branch.search.internal.analytics

import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger
import org.json.JSONObject

/**
 * Failures with the same source and message are kept once, with a count in their extras.
 */
fun failureCompressionAlgo(
    key: String,
    currentValues: MutableCollection<JSONObject>,
    nextValue: JSONObject
): MutableCollection<JSONObject> {
    if (key != "failures") {
        currentValues.add(nextValue)
        return currentValues
    }

    val source = nextValue.opt("source")
    val message = nextValue.opt("message")
    // A linear scan finds the first existing entry whose source and message both equal those of
    // the new event.
    val existing = currentValues.find { obj ->
        obj.opt("source") == source &&
            obj.opt("message") == message
    }
    if (existing == null) {
        currentValues.add(nextValue)
    } else {
        try {
            val extras = existing.optJSONObject("extras") ?: JSONObject()
            // A missing count is read as 1, so the first duplicate writes 2 and the next writes 3;
            // the new event itself is dropped.
            extras.put("count", extras.optInt("count", 1) + 1)
            existing.put("extras", extras)
        } catch (e: Exception) {
            BranchLogger.logError(LogCategory.Others, e)
        }
    }
    return currentValues
}
