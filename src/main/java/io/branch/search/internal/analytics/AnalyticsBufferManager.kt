package io.branch.search.internal.analytics

import io.branch.search.internal.util.AppContextHelper
import io.branch.search.internal.util.BranchScopes
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal class AnalyticsBufferManager(
    private val analyticsBufferPersistence: TrackingCallback,
    scope: CoroutineScope = BranchScopes.appScope
) : AnalyticsSink {

    /**
     * Uses the default application scope and file-backed persistence under the given context's
     * files directory.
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
     * The only buffer given a samplingLimit. It is left out of buffers below, but clearBuffers and
     * allBuffers still reach it.
     */
    override val apiClicksBuffer = TrackingAnalytics(
        multiApiClicksKey,
        scope,
        analyticsBufferPersistence,
        samplingLimit = 5L,
        collectionFactory = { mutableListOf<JSONObject>() },
        aggregator = null
    )

    /**
     * A concurrent queue paired with failureCompressionAlgo, so values stored under "failures" are
     * merged by source and message instead of appended.
     */
    override val multiObjectsBuffer = TrackingAnalytics(
        multiObjectsKey,
        scope,
        analyticsBufferPersistence,
        collectionFactory = { ConcurrentLinkedQueue<JSONObject>() },
        aggregator = ::failureCompressionAlgo
    )

    val multiStringsBuffer = TrackingAnalytics(
        multiStringsKey,
        scope,
        analyticsBufferPersistence,
        collectionFactory = { mutableListOf<String>() },
        aggregator = null
    )
    val multiArraysBuffer = TrackingAnalytics(
        multiArraysKey,
        scope,
        analyticsBufferPersistence,
        collectionFactory = { mutableListOf<Any>() },
        aggregator = null
    )

    val singleObjectsBuffer = SingleAnalyticsBuffer(singleObjectsKey, scope, analyticsBufferPersistence)
    val singleStringsBuffer = SingleAnalyticsBuffer(singleStringsKey, scope, analyticsBufferPersistence)
    val singleArraysBuffer = SingleAnalyticsBuffer(singleArraysKey, scope, analyticsBufferPersistence)

    /**
     * Adds a new JSON event to the buffer.
     *
     * @param key the custom unique key for the event
     * @param value the JSON event
     * @param isSingle if true, add this event to single event buffer; otherwise multi events
     */
    override fun addJsonObject(key: String, value: JSONObject, isSingle: Boolean) {
        // Each store schedules a persist of the buffer that received the value.
        if (isSingle) {
            singleObjectsBuffer.store(key, value) { it.schedulePersist() }
        } else {
            multiObjectsBuffer.store(key, value) { it.schedulePersist() }
        }
    }

    /**
     * Excludes apiClicksBuffer, so code iterating buffers never touches API clicks.
     */
    override val buffers = listOf(
        multiObjectsBuffer,
        multiStringsBuffer,
        multiArraysBuffer,
        singleObjectsBuffer,
        singleStringsBuffer,
        singleArraysBuffer
    )

    /**
     * Every buffer including apiClicksBuffer; flush deletes the persisted entries of all of these.
     */
    private val allBuffers = listOf(
        apiClicksBuffer,
        multiObjectsBuffer,
        multiStringsBuffer,
        multiArraysBuffer,
        singleObjectsBuffer,
        singleStringsBuffer,
        singleArraysBuffer
    )

    override fun hasApiClicks(): Boolean = apiClicksBuffer.isSampling()

    override fun isSingleEmpty(): Boolean =
        singleObjectsBuffer.isEmpty() && singleStringsBuffer.isEmpty() && singleArraysBuffer.isEmpty()

    override fun isMultiEmpty(): Boolean =
        multiStringsBuffer.isSampling() && multiArraysBuffer.isSampling()

    /**
     * Clears buffers.
     */
    private fun clearBuffers(keepMultiObjects: Boolean) {
        apiClicksBuffer.clear()
        buffers.forEach {
            // return@forEach skips only the multi-objects buffer; the loop goes on with the rest.
            if (keepMultiObjects && it == multiObjectsBuffer) return@forEach
            it.clear()
        }
    }

    override fun addApiClick(apiName: String, clickJson: JSONObject) {
        apiClicksBuffer.store(apiName, clickJson) { it.schedulePersist() }
    }

    override fun flush(keepMultiObjects: Boolean) {
        // Memory is cleared first, then the persisted entries of every buffer in allBuffers are
        // deleted.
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
