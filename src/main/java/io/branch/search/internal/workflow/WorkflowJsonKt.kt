package io.branch.search.internal.workflow

import app.expression.RunInfo
import io.branch.search.internal.sqlite.analytics.UnifiedEntityRecord
import io.branch.search.internal.sqlite.analytics.UnifiedVirtualRequestRecord
import io.branch.search.internal.util.toJsonObject as toJsonMap
import org.json.JSONArray
import org.json.JSONObject
import search.result.PseudoUnifiedEntity
import search.result.PseudoUnifiedVirtualRequest
import search.result.RequestInfo
import search.suggest.UnifiedEntities
import suggest.UnifiedEntity
import search.suggest.VirtualRequest

/**
 * Converts a given [RunInfo] tree to a [JSONObject] tree (preserving the tree structure).
 *
 * @return created [JSONObject], never NULL;
 */
fun RunInfo.toJSON(): JSONObject {
    val obj = JSONObject()
    // Times are held in seconds and stored as whole milliseconds, e.g. 2 s becomes 2000.
    obj.put("startTimeMillis", (startTimeInSec * 1000).toLong())
    obj.put("endTimeMillis", (endTimeInSec * 1000).toLong())
    obj.put("status", status.value)
    obj.put("outputType", outputType)
    // putOpt skips null, so runs without children get no "children" key. Each child is nested
    // under its own key, converted the same way, so the whole tree is kept.
    obj.putOpt("children", children?.entries?.fold(JSONObject()) { tree, span ->
        tree.put(span.key, span.value.toJSON())
    })
    // Only the exception's simple class name and message are kept, with no stack trace. The
    // message key is left out when the message is null.
    exception?.let { e ->
        obj.put("exception", JSONObject().also {
            it.put("name", e.javaClass.simpleName)
            it.putOpt("message", e.message)
        })
    }
    obj.putOpt("inspection", inspection) // Inspected value.
    return obj
}

/**
 * Maps this [VirtualRequest] to a JSON representation.
 */
fun VirtualRequest.toJsonObject(): JSONObject {
    // The fields read below live on RequestInfo, so any other VirtualRequest fails here with
    // ClassCastException.
    this as RequestInfo
    val request = JSONObject()
    request.put("request", this.request.toJsonMap())
    request.put("request_api", api)
    request.put("request_id", requestId)
    // Empty analytics are left out rather than written as an empty object.
    if (requestLevelAnalytics.isNotEmpty()) {
        request.put(
            "request_level_analytics",
            requestLevelAnalytics.toJsonMap()
        )
    }

    val resultsArray = JSONArray()
    resultsAfter.forEach { result ->
        val o = result.data.toJsonMap(true).also {
            if (result.extras.isNotEmpty()) it.put("extras", result.extras.toJsonMap())
        }
        resultsArray.put(o)
    }
    // An empty array is never written, so a missing "results_after" means no results.
    if (resultsArray.length() > 0) request.put("results_after", resultsArray)

    val removalsArray = JSONArray()
    val removals = removals
    removals.forEach { result ->
        val o = result.data.toJsonMap(true).also {
            if (result.extras.isNotEmpty()) it.put("extras", result.extras.toJsonMap())
        }
        removalsArray.put(o)
    }
    // As with results, a missing "removals" key means nothing was removed.
    if (removalsArray.length() > 0) request.put("removals", removalsArray)
    return request
}

/**
 * Maps this [UnifiedEntities] object to a [UnifiedVirtualRequestRecord] record.
 *
 * @param timestamp Current timestamp to store for the request.
 * @receiver [UnifiedEntities] to record.
 * @return created [UnifiedVirtualRequestRecord], never NULL.
 */
fun UnifiedEntities.toAnalyticsEvent(timestamp: Long): UnifiedVirtualRequestRecord {
    // Any UnifiedEntities that is not a PseudoUnifiedVirtualRequest fails here with
    // ClassCastException.
    this as PseudoUnifiedVirtualRequest
    return UnifiedVirtualRequestRecord(
        requestId = this.requestId,
        timestamp = timestamp,
        requestType = this.requestType,
        query = this.query,
        queryNormalized = this.normalizedQuery,
    )
}

/**
 * Maps this [UnifiedEntity] object to a [UnifiedEntityRecord] record.
 *
 * @param timestamp Current timestamp to store for the entity.
 * @receiver [UnifiedEntity] object to map to sqlite record.
 * @return Newly created [UnifiedEntityRecord] record, never NULL.
 */
fun UnifiedEntity.toAnalyticsRecord(timestamp: Long): UnifiedEntityRecord {
    // Any UnifiedEntity that is not a PseudoUnifiedEntity fails here with ClassCastException.
    this as PseudoUnifiedEntity
    return UnifiedEntityRecord(
        requestId = this.requestId,
        resultId = this.resultId,
        entityId = this.entityId,
        entityPackage = this.packageId,
        entityShortcutId = this.shortcutId,
        entityUserId = this.userId,
        timestamp = timestamp
    )
}
