@file:JvmName("ExtensionsKt")

package io.branch.search.internal

import android.os.Trace
import io.branch.search.internal.analytics.AnalyticsLog
import io.branch.search.internal.gson.gson
import io.branch.search.internal.multiprocess.EventTypes
import io.branch.search.internal.sqlite.analytics.UnifiedImpressionRecord
import io.branch.search.internal.util.AppContextHelper
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withTimeout
import okhttp3.RequestBody
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject

internal fun NetworkUsageCappingRule.toJson() = gson.toJson(this)

/**
 * @return [ByteArray] representation of the [RequestBody].
 */
internal fun RequestBody.bodyToByteArray() = Buffer().also { writeTo(it) }.readByteArray()

/**
 * Converts a [RequestBody] to String
 * @return the string form of this body, or null if it can't be done.
 */
internal fun RequestBody.bodyToString(): String? {
    // Any exception while writing the body is logged and turned into null rather than thrown.
    return try {
        String(bodyToByteArray(), charset = Charsets.UTF_8)
    } catch (e: Exception) {
        AnalyticsLog.log("RequestBody.flushToString", e)
        null
    }
}

/**
 * Begins an async trace section.
 */
internal fun beginAsyncSection(
    @Suppress("SameParameterValue") name: String,
    @Suppress("SameParameterValue") cookie: Int = 1
) {
    // Begin and end pair up by name and cookie, so the end call must pass the same cookie.
    Trace.beginAsyncSection(name, cookie)
}

/**
 * Ends an async trace section.
 */
internal fun endAsyncSection(
    @Suppress("SameParameterValue") name: String,
    @Suppress("SameParameterValue") cookie: Int = 1
) {
    Trace.endAsyncSection(name, cookie)
}

/**
 * Waits for a maximum time of [timeout] ms (doubled on low-RAM devices) until Search
 * initialization has completed, and returns the initialized instance.
 */
internal suspend fun AppContextHelper.delayScaled(timeout: Long = 5000): BranchSearchCore {
    // On low-RAM devices the wait limit is doubled, e.g. 5000 ms becomes 10000 ms. A timeout of
    // zero or less waits with no limit.
    val sTimeout = if (isLowRamDevice()) (2 * timeout) else timeout
    return if (timeout > 0) {
        // withTimeout throws TimeoutCancellationException if the factory hasn't completed in time.
        withTimeout(sTimeout) { BranchSearchCore.factory.await() }
    } else {
        BranchSearchCore.factory.await()
    }
}

/**
 * Blocking form of [delayScaled].
 */
internal fun runBlocking(context: AppContextHelper, timeout: Long) = kotlinx.coroutines.runBlocking {
    // Blocks the calling thread for up to the scaled timeout.
    context.delayScaled(timeout)
}

internal fun EventTypes.AppEvents.EncounterRecord.encounterToJson() = JSONObject()
    .put("area", area)
    .put("start_time", startTime)
    .put("duration", duration)

/**
 * putOpt skips null values, so absent fields are left out of the JSON rather than written as null.
 */
internal fun EventTypes.AppEvents.SearchRequestRecord.requestToJson() = JSONObject()
    .putOpt("request_id", requestId)
    .putOpt("result_id", resultId)
    .putOpt("entity_id", entityId)
    .putOpt("analytics_window_id", analyticsWindowId)
    .putOpt("entity_type", entityType)
    .putOpt("container_type", containerType)
    .putOpt("package_name", packageName)
    .putOpt("bundle_source_id", bundleSourceId)
    .putOpt("autosuggestion", autosuggestion)
    .putOpt("user_handle", userHandle)
    .putOpt("encounters", JSONArray(
        encounters.map { it.encounterToJson() })
    )

/**
 * Throws [CancellationException] when the signal is cancelled.
 */
internal fun androidx.core.os.CancellationSignal.ensureNotCanceled() {
    if (isCanceled) {
        throw CancellationException()
    }
}

/**
 * An extension for [EventTypes.AppEvents.AppEvent], to convert the current event, to a map
 * of group keys to the relevant analytics values.
 */
fun EventTypes.AppEvents.AppEvent.groupEncountersToJson(): Map<String, List<JSONObject>> {
    // LinkedHashMap keeps keys in first-seen order and merges groups that share a key. For groups
    // keyed A, B, A the result is {A: requests of the first and third groups, in that order; B:
    // requests of the second}.
    val groupsMap = LinkedHashMap<String, MutableList<EventTypes.AppEvents.ResultGroup>>()
        groups.forEach {
            groupsMap.getOrPut(it.key) { mutableListOf() } += it
        }
    return LinkedHashMap<String, MutableList<JSONObject>>().apply {
        groupsMap.forEach {
            put(it.key, mutableListOf<JSONObject>().apply {
                it.value.forEach {
                    addAll(it.requests.map { it.requestToJson() })
                }
            })
        }
    }
}

/**
 * An extension for [EventTypes.AppEvents.AppEvent], to convert the current event, to
 * a list of [UnifiedImpressionRecord].
 */
fun EventTypes.AppEvents.AppEvent.toAnalyticsRecords(
    sessionId: String
) = mutableListOf<EventTypes.AppEvents.SearchRequestRecord>().apply {
    // Requests from all groups are flattened, then each encounter becomes one record. A request
    // with no encounters produces no records.
    groups.forEach { addAll(it.requests) }
}.map {
        it.encounters.map { encounter ->
            UnifiedImpressionRecord(
                it.requestId,
                it.resultId,
                it.entityId,
                encounter.area,
                encounter.startTime,
                encounter.duration,
                sessionId
            )
        }
    }.flatten()
