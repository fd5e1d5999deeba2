/*
 * Keeps per-key collections of values in memory and turns them into JSON. store adds each value
 * under a lock, by append or an optional merger, then queues a callback; toJson drains that state
 * into JSON arrays. load persists first, then reads stored lines back through parseInto into a
 * separate map capped per key by restoreLimit.
 */
package io.branch.search.internal.analytics

import io.branch.search.internal.BranchSearchCore
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger
import io.branch.search.internal.util.ThrottledRunner
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class PersistentStateStore(
    override val key: String,
    val sampledQueue: ThrottledRunner,
    override val storage: TrackingCallback?,
    private val collectionBuilder: () -> MutableCollection<Any?>,
    private val merger: ((String, MutableCollection<Any?>, Any?) -> MutableCollection<Any?>)?
) : PersistentStore {

    /**
     * Builds the runner from scope and timeoutMs, default 300; merger defaults to null, so values
     * are appended.
     */
    constructor(
        key: String,
        scope: CoroutineScope,
        storage: TrackingCallback? = null,
        timeoutMs: Long = 300,
        collectionBuilder: () -> MutableCollection<Any?>,
        merger: ((String, MutableCollection<Any?>, Any?) -> MutableCollection<Any?>)? = null
    ) : this(
        key,
        ThrottledRunner(timeoutMs, 10, scope),
        storage,
        collectionBuilder,
        merger
    )

    /**
     * Taken by store, load and toJson; clear and clearParsed do not take it.
     */
    private val lock = ReentrantLock()
    override val state = ConcurrentHashMap<String, MutableCollection<Any?>>()
    /**
     * Filled only by parseInto, so draining state through toJson leaves restored values in place.
     */
    private val restoredState = ConcurrentHashMap<String, MutableCollection<Any?>>()

    override fun store(key: String, value: Any?, postStored: (PersistentStore) -> Unit) {
        lock.withLock {
            // A merger gets the key, the current or a fresh collection, and the value, and its
            // result replaces the entry; otherwise the value is appended.
            val collection = merger?.let { mx -> mx(key, state[key] ?: collectionBuilder(), value) }
                ?: run {
                    val c = state[key] ?: collectionBuilder()
                    c.add(value)
                    c
                }
            state[key] = collection
            // postStored is handed to the runner while the lock is held, and receives this store.
            sampledQueue.submit { postStored(this) }
        }
    }

    fun parseInto(payload: JSONObject): Map<String, MutableCollection<Any?>> {
        payload.keys().forEach {
            try {
                val collection = restoredState[it] ?: collectionBuilder()
                // A non-array value throws here; the catch logs it and skips that key.
                val jsonArray = payload[it] as JSONArray
                val len = jsonArray.length()
                for (i in 0 until len) {
                    // first() is oldest only if the collection keeps insertion order; with limit
                    // 200, a key at 201 entries drops one per added entry.
                    if (collection.size > restoreLimit) {
                        // In case of reaching the restore limit, we
                        // want to do a FIFO discard, removing the oldest entry
                        // and adding the newest one.
                        collection.remove(collection.first())
                    }
                    collection.add(jsonArray[i])
                }
                restoredState[it] = collection
            } catch (e: Exception) {
                BranchLogger.logError(LogCategory.Others, "Failure on restoring Json object for TrackingAnalytics p.parseInto", e)
            }
        }

        return restoredState
    }

    override fun toJson(): JSONObject {
        lock.withLock {
        val json = JSONObject()
        state.keys().iterator().forEach {
            try {
                // Keys are removed before conversion, so a key that fails to convert still leaves
                // state.
                var value = state.remove(it) ?: return@forEach
                json.putOpt(
                    /* name = */ it,
                    /* value = */ (value as? Collection<*>)?.let { values -> JSONArray(values) } ?: value
                )
            } catch (e: Exception) {
                BranchLogger.logError(LogCategory.Others, "jsonStringify was passed a non-json-compliant structure.", e)
            }
        }
        return json
        }
    }

    override fun load(): Map<String, MutableCollection<Any?>> {
        lock.withLock {
            persist()
            storage?.readLines(storageKey) { line ->
                val skipCount = line.indexOfFirst { it != 0.toChar() }
                // Leading NUL characters are skipped; an empty or all-NUL line gives -1, becomes
                // null and is ignored.
                val lineTrimmed = if (skipCount >= 0) line.substring(skipCount) else null

                if (!lineTrimmed.isNullOrEmpty()) try {
                    val json = JSONObject(lineTrimmed)
                    parseInto(json)
                } catch (e: JSONException) {
                    BranchLogger.logError(
                        LogCategory.Others,
                        "Failure converting line to json for TrackingAnalytics ${this@PersistentStateStore::class.java.simpleName}",
                        e
                    )
                }
            }
            return restoredState
        }
    }

    /**
     * Only pending state is emptied; restored values stay until clearParsed.
     */
    override fun clear() {
        state.clear()
    }

    override fun clearParsed() {
        restoredState.clear()
    }

    /**
     * Read per entry in parseInto; 200 when the core instance, its session status or the field is
     * null.
     */
    val restoreLimit: Int get() = BranchSearchCore.getInstance()?.sessionStatus?.analytics_multi_val_restore_max_size ?: 200
}
