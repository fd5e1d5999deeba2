/*
 * Supplier that, when invoked, pairs a query entity with an empty entity list. The entity carries
 * the tracking session's id and app key plus the user_query and user_query_norm params. The
 * secondary constructor copies any map into a LinkedHashMap and turns the search mode into
 * caseIndex.
 */
package search.result

import search.suggest.RequestData
import search.suggest.UnifiedEntities
import search.suggest.UnifiedEntity

class QueryContextBuilder(
    private val source: RequestData,
    private val params: LinkedHashMap<String, Any?>,
    private val caseIndex: Int
) : () -> Pair<UnifiedEntities, List<UnifiedEntity>> {
    /** The form the search jobs use: any map of params, and the mode (SEARCH 0, ZERO_STATE 1, any other 2). */
    constructor(request: RequestData, params: Map<String, Any?>, mode: search.suggest.SearchMode = search.suggest.SearchMode.SEARCH) : this(
        request,
        LinkedHashMap(params),
        when (mode) {
            search.suggest.SearchMode.SEARCH -> 0
            search.suggest.SearchMode.ZERO_STATE -> 1
            else -> 2
        }
    )


    /**
     * source must be a TrackingSession at runtime or the cast throws ClassCastException.
     */
    override fun invoke(): Pair<UnifiedEntities, List<UnifiedEntity>> {
        // as? String yields null when a param is missing or is not a String, so a numeric
        // user_query reaches the entity as null.
        return Pair(
            PseudoUnifiedVirtualRequestImpl(
                (source as TrackingSession).sessionId,
                source.appKey,
                params["user_query"] as? String,
                params["user_query_norm"] as? String
            ),
            emptyList<UnifiedEntity>()
        )
    }
}
