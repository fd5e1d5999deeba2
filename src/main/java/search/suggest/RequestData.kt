package search.suggest

import java.util.concurrent.atomic.AtomicInteger

/**
 * A running search request whose results and removals are tracked.
 */
interface RequestData {
    val appKey: String

    val userId: String

    val sessionId: String

    /** Hands out the ids of results that carry none of their own. */
    val removalCounter: AtomicInteger

    fun recordRemoval(id: Int, cause: String)

    fun setIdData(id: Int, map: Map<String, Any?>)

    fun addGlobalData(data: Map<String, Any?>)
}
