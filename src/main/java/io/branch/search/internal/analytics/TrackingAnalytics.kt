/*
 * Collects tracking values in a concurrent map and writes them to a TrackingCallback as one JSON
 * line per persist. store writes under a lock and queues the postStored callback on a
 * ThrottledRunner. toJson drains state, so each stored value is written once. load flushes pending
 * state first, then reads the saved lines back and merges every parsed key into parsedValues; a
 * key found on several lines keeps the last value parsed.
 */
package io.branch.search.internal.analytics

import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger
import io.branch.search.internal.util.ThrottledRunner
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class TrackingAnalytics(
    override val key: String,
    val sampledQueue: ThrottledRunner,
    override val storage: TrackingCallback?
) : PersistentStore {

    /**
     * Builds the throttled runner from the given coroutine scope.
     */
    constructor(key: String, scope: CoroutineScope, storage: TrackingCallback?) :
            this(key, ThrottledRunner(300L, 10, scope), storage)

    override val state = ConcurrentHashMap<String, Any?>()
    val parsedValues = ConcurrentHashMap<String, Any>()
    private val lock = ReentrantLock()

    override fun store(key: String, value: Any?, postStored: (PersistentStore) -> Unit) {
        lock.withLock {
            state[key] = value
            // postStored runs later through the queue, not inline, and receives this store.
            sampledQueue.submit { postStored(this) }
        }
    }

    fun parseInto(payload: JSONObject): Map<String, Any> {
        // A key whose value can't be read is logged and skipped. The map returned is the shared
        // parsedValues itself, not a copy.
        payload.keys().forEach { key ->
            try {
                parsedValues[key] = payload[key]
            } catch (e: Exception) {
                BranchLogger.logError(
                    LogCategory.Others,
                    "Failure on restoring Json object for TrackingAnalytics v.parseInto",
                    e
                )
            }
        }
        return parsedValues
    }

    override fun toJson(): JSONObject {
        val out = JSONObject()
        for (stateKey in state.keys()) {
            try {
                // Removing while reading drains state, so a value stored after its key was passed
                // waits for the next call, and an entry that fails to convert is dropped.
                var value = state.remove(stateKey)
                // Collections become JSON arrays; for example, listOf(1, 2) is written as [1,2].
                if (value is Collection<*>) {
                    value = JSONArray(value)
                }
                out.putOpt(stateKey, value)
            } catch (e: Exception) {
                BranchLogger.logDebug(
                    "v#$key.jsonStringify",
                    "jsonStringify was passed a non-json-compliant structure."
                )
            }
        }
        return out
    }

    override fun load() = lock.withLock {
        // Flushing first saves values stored since the last persist, so the read below can include
        // them.
        persist()
        storage?.readLines(storageKey) { line ->
            if (line.isNotEmpty()) {
                try {
                    val payload = JSONObject(line)
                    parseInto(payload)
                } catch (e: JSONException) {
                    BranchLogger.logError(
                        LogCategory.Others,
                        "Failure converting line to json for TrackingAnalytics ${javaClass.simpleName}",
                        e
                    )
                }
            }
        }
        parsedValues
    }

    /**
     * Clears only state; parsedValues is cleared separately through clearParsed.
     */
    override fun clear() = state.clear()
    override fun clearParsed() = parsedValues.clear()
    override fun isEmpty() = state.isEmpty()
}
