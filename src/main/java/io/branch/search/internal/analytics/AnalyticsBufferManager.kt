/*
 * Keeps analytics events in buffers, each tied to a storage key, and saves them through a
 * TrackingCallback so they can be read back by key. Events come in through addJsonObject or
 * addApiClick, which pick a buffer and ask it to persist. Object events sent to the multi buffer
 * first pass through failureCompressionAlgo, so repeated failures collapse into one entry. flush
 * empties the buffers, optionally keeping the multi objects buffer, and then deletes the stored
 * entries of every buffer, the API clicks one included.
 */
package io.branch.search.internal.analytics

import io.branch.search.internal.util.AppContextHelper
import io.branch.search.internal.util.BranchScopes
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal class AnalyticsBufferManager(
    private val analyticsBufferPersistence: TrackingCallback,
    scope: CoroutineScope = BranchScopes.appScope
) {

    /**
     * Uses the default appScope and file storage under the app files directory.
     */
    constructor(contextDelegate: AppContextHelper) : this(FileAnalyticsBufferPersistence(contextDelegate))

    private val multiApiClicksKey =
        "multi_api_clicks"
    private val multiObjectsKey =
        "multi_objects"
    private val multiStringsKey =
        "multi_strings"
    private val multiArraysKey =
        "multi_arrays"
    private val singleObjectsKey =
        "single_objects"
    private val singleStringsKey =
        "single_strings"
    private val singleArraysKey =
        "single_arrays"

    /**
     * Left out of buffers below, but clearBuffers and allBuffers still reach it.
     */
    val apiClicksBuffer = PersistentStateStore(
        multiApiClicksKey,
        scope,
        analyticsBufferPersistence,
        collectionBuilder = { mutableListOf<Any?>() }
    )

    /**
     * The store works on Any?, so the merger casts both ways; a value that is not a JSONObject
     * would fail the cast of next.
     */
    @Suppress("UNCHECKED_CAST")
    val multiObjectsBuffer = PersistentStateStore(
        multiObjectsKey,
        scope,
        analyticsBufferPersistence,
        collectionBuilder = { ConcurrentLinkedQueue<Any?>() },
        merger = { key, values, next ->
            failureCompressionAlgo(key, values as MutableCollection<JSONObject>, next as JSONObject)
                as MutableCollection<Any?>
        }
    )

    val multiStringsBuffer = PersistentStateStore(
        multiStringsKey,
        scope,
        analyticsBufferPersistence,
        collectionBuilder = { mutableListOf<Any?>() }
    )
    val multiArraysBuffer = PersistentStateStore(
        multiArraysKey,
        scope,
        analyticsBufferPersistence,
        collectionBuilder = { mutableListOf<Any?>() }
    )

    val singleObjectsBuffer = TrackingAnalytics(singleObjectsKey, scope, analyticsBufferPersistence)
    val singleStringsBuffer = TrackingAnalytics(singleStringsKey, scope, analyticsBufferPersistence)
    val singleArraysBuffer = TrackingAnalytics(singleArraysKey, scope, analyticsBufferPersistence)

    /**
     * Adds a new JSON event to the buffer.
     *
     * @param key the custom unique key for the event
     * @param value the JSON event
     * @param isSingle if true, add this event to single event buffer; otherwise multi events
     */
    fun addJsonObject(key: String, value: JSONObject, isSingle: Boolean) {
        if (isSingle) {
            singleObjectsBuffer.store(key, value) { it.persist() }
        } else {
            multiObjectsBuffer.store(key, value) { it.persist() }
        }
    }

    /**
     * Leaves out apiClicksBuffer, so code that walks this list never sees API clicks.
     */
    val buffers: List<PersistentStore> = listOf(
        multiObjectsBuffer,
        multiStringsBuffer,
        multiArraysBuffer,
        singleObjectsBuffer,
        singleStringsBuffer,
        singleArraysBuffer
    )

    private val allBuffers: List<PersistentStore> = listOf(
        apiClicksBuffer,
        multiObjectsBuffer,
        multiStringsBuffer,
        multiArraysBuffer,
        singleObjectsBuffer,
        singleStringsBuffer,
        singleArraysBuffer
    )

    fun hasApiClicks(): Boolean = !apiClicksBuffer.isEmpty()

    fun isSingleEmpty(): Boolean =
        singleObjectsBuffer.isEmpty() && singleStringsBuffer.isEmpty() && singleArraysBuffer.isEmpty()

    /**
     * Only strings and arrays are checked, so multi objects being present does not make this
     * false.
     */
    fun isMultiEmpty(): Boolean =
        multiStringsBuffer.isEmpty() && multiArraysBuffer.isEmpty()

    /**
     * Clears buffers.
     */
    private fun clearBuffers(keepMultiObjects: Boolean) {
        apiClicksBuffer.clear()
        buffers.forEach {
            // With keepMultiObjects set, the multi objects buffer is skipped and its entries stay
            // in memory.
            if (keepMultiObjects && it == multiObjectsBuffer) return@forEach
            it.clear()
        }
    }

    fun addApiClick(apiName: String, clickJson: JSONObject) {
        apiClicksBuffer.store(apiName, clickJson) { it.persist() }
    }

    fun flush(keepMultiObjects: Boolean) {
        // Memory is cleared first, then persistAll removes the stored entries for all seven keys,
        // including multi objects even when they were kept in memory.
        clearBuffers(keepMultiObjects)
        persistAll()
    }

    /**
     * Deletes the persisted entries of all buffers.
     */
    private fun persistAll() {
        analyticsBufferPersistence.deleteEntries(allBuffers.map { it.storageKey })
    }
}
