package io.branch.search.internal.workflow

import app.expression.RunInfo
import io.branch.search.internal.sqlite.analytics.UnifiedEntityRecord
import io.branch.search.internal.sqlite.analytics.UnifiedVirtualRequestRecord
import io.branch.search.internal.util.toJsonObject as toJsonMap
import org.json.JSONArray
import org.json.JSONObject
import search.result.PseudoUnifiedEntity
import search.result.PseudoUnifiedVirtualRequestImpl
import search.result.RequestInfoEntry
import search.result.RequestInfoImpl
import search.suggest.UnifiedEntities
import search.suggest.UnifiedEntity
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
    obj.put("status", status.label)
    obj.put("outputType", outputType)
    // putOpt skips null, so runs without children get no "children" key. Each child is nested
    // under its own key, converted the same way, so the whole tree is kept.
    obj.putOpt("children", children?.entries?.fold(JSONObject()) { tree, span ->
        tree.put(span.key.toString(), (span.value as RunInfo).toJSON())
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
    // The fields read below live on RequestInfoImpl, so any other VirtualRequest fails here with
    // ClassCastException.
    this as RequestInfoImpl
    val request = JSONObject()
    request.put("request", this.request.toJsonMap())
    request.put("request_api", this.api)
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
        result as RequestInfoEntry
        val extras = result.extras as Map<*, *>
        val o = result.data.toJsonMap(true).also {
            if (extras.isNotEmpty()) it.put("extras", extras.toJsonMap())
        }
        resultsArray.put(o)
    }
    // An empty array is never written, so a missing "results_after" means no results.
    if (resultsArray.length() > 0) request.put("results_after", resultsArray)

    val removalsArray = JSONArray()
    val removals = removals
    removals.forEach { result ->
        result as RequestInfoEntry
        val extras = result.extras as Map<*, *>
        val o = result.data.toJsonMap(true).also {
            if (extras.isNotEmpty()) it.put("extras", extras.toJsonMap())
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
    // Any UnifiedEntities that is not a PseudoUnifiedVirtualRequestImpl fails here with
    // ClassCastException.
    this as PseudoUnifiedVirtualRequestImpl
    return UnifiedVirtualRequestRecord(
        this.requestId,
        timestamp,
        this.requestType,
        this.query,
        this.normalizedQuery,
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
