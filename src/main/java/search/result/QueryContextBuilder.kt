package search.result

import search.suggest.RequestData
import search.suggest.UnifiedEntities
import search.suggest.UnifiedEntity

class QueryContextBuilder(
    private val source: RequestData,
    private val params: LinkedHashMap<String, Any?>,
    private val caseIndex: Int
) : () -> Pair<UnifiedEntities, List<UnifiedEntity>> {

    override fun invoke(): Pair<UnifiedEntities, List<UnifiedEntity>> {
        // Missing or non-String query entries become null; the second pair element is always
        // empty.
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
