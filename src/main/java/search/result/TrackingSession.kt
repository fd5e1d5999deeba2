/*
 * Collects tracking data for one search request and packages it as RequestInfoImpl batches. Result
 * deep links merge into per-request data, setIdData merges per-id fields, recordRemoval stores a
 * cause per id and addGlobalData adds shared fields, all in concurrent maps. buildBatch reports
 * returned results with ranks plus removals, and buildRemovedBatch reports only removals that have
 * recorded causes.
 */
package search.result

import java.util.concurrent.ConcurrentHashMap
import search.suggest.RequestData
import search.suggest.SearchResultSource

class TrackingSession(
    override val appKey: String,
    override val userId: String,
    val requestData: Map<String, Any?>,
    val enabled: Boolean = false
) : RequestData {

    override val sessionId = java.util.UUID.randomUUID().toString()

    /** The id this request's records carry (the batches' request id): its session id. */
    val requestId: String
        get() = sessionId
    /**
     * buildBatch reads this as an exclusive upper bound: each id below it that was neither
     * returned nor given a cause is reported as an untracked removal.
     */
    override val removalCounter = java.util.concurrent.atomic.AtomicInteger(0)

    private val globalData = java.util.concurrent.ConcurrentHashMap<String, Any?>()

    private val perRequestData: MutableMap<Int, Map<String, Any?>> = java.util.concurrent.ConcurrentHashMap()
    private val perIdData: MutableMap<Int, MutableMap<String, Any?>> = java.util.concurrent.ConcurrentHashMap()
    private val removalCauses: MutableMap<Int, String> = java.util.concurrent.ConcurrentHashMap()

    override fun recordRemoval(id: Int, cause: String) {
        synchronized(removalCauses) { removalCauses[id] = cause }
    }

    internal fun buildBatch(results: ArrayList<SearchResultSource>): RequestInfoImpl {
        // Rank counts consecutive results sharing the same container type
        var lastContainerType: String? = null
        var rank = 1
        val entries = results.map { result ->
            val containerType = result.deepLink["container_type"] ?: ""
            // Rank restarts at 1 whenever the container type changes, so types a, a, b, a give
            // ranks 1, 2, 1, 1.
            if (containerType != lastContainerType) {
                rank = 1
            } else {
                rank++
            }
            lastContainerType = containerType as String
            val perRequest = result.deepLink + mapOf("rank" to rank)
            val perId = perIdData[result.resultId] ?: emptyMap()
            RequestInfoEntry(perRequest, perId)
        }

        // Seeded with the returned ids, so causes for results that were still returned are
        // skipped, and each reported removal joins the set so it isn't repeated as untracked.
        val returnedIds = results.map { it.resultId }.toMutableSet()
        val removalEntries = mutableListOf<RequestInfoEntry>()
        for ((id, cause) in removalCauses) {
            if (id !in returnedIds) {
                returnedIds.add(id)
                val perRequest = mapOf("reason" to cause) + (perRequestData[id] ?: emptyMap())
                val perId = perIdData[id] ?: emptyMap()
                removalEntries.add(RequestInfoEntry(perRequest, perId))
            }
        }
        // With a counter of 3, a returned id 0 and a recorded cause for id 2, only id 1 gets an
        // Untracked removal entry here.
        val unreportedRemovalEntries = (0..<removalCounter.get()).filterNot { it in returnedIds }
            .map {
                val perRequest = mapOf("reason" to "Untracked removal") + (perRequestData[it] ?: emptyMap())
                val perId = perIdData[it] ?: emptyMap()
                RequestInfoEntry(perRequest, perId)
            }
        val totalRemovalEntries = unreportedRemovalEntries + removalEntries

        return RequestInfoImpl(requestData, appKey, sessionId, globalData, entries, ArrayList(totalRemovalEntries))
    }

    internal fun buildRemovedBatch(): RequestInfoImpl {
        val removalEntries = mutableListOf<RequestInfoEntry>()
        for ((id, cause) in removalCauses) {
            // Unlike buildBatch, this reports every recorded cause, with no filtering by returned
            // ids and no untracked entries.
            val perRequest = mapOf("reason" to cause) + (perRequestData[id] ?: emptyMap())
            val perId = perIdData[id] ?: emptyMap()
            removalEntries.add(RequestInfoEntry(perRequest, perId))
        }
        return RequestInfoImpl(requestData, appKey, sessionId, globalData, emptyList(), ArrayList(removalEntries))
    }

    internal fun addResponseData(result: SearchResultSource) {
        val id = result.resultId
        val newData = result.deepLink
        // On a repeated id, new deep-link values replace old ones for shared keys, while the other
        // old keys remain.
        synchronized(perRequestData) {
            val currentPerRequest = perRequestData[id]
            if (currentPerRequest == null) {
                perRequestData[id] = newData
            } else {
                val newPerRequest = currentPerRequest + newData
                perRequestData[id] = newPerRequest
            }
        }
    }

    // Synchronized so concurrent updates for the same id don't clobber one another.
    override fun setIdData(id: Int, map: Map<String, Any?>) = synchronized(perIdData) {
        val existing = perIdData[id] ?: ConcurrentHashMap()
        // Null values are dropped, so this can add or overwrite fields but never clear one.
        val newData = map.filterValues { it != null }
        existing.putAll(newData)
        perIdData[id] = existing
    }

    // Concurrent putAll is safe on ConcurrentHashMap.
    override fun addGlobalData(data: Map<String, Any?>) {
        globalData.putAll(data)
    }
}
