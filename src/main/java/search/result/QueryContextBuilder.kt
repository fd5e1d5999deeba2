package search.result

import search.suggest.RequestData

class QueryContextBuilder(
    private val source: RequestData,
    private val params: LinkedHashMap<String, Any?>,
    private val caseIndex: Int
) : () -> Any {

    override fun invoke(): Any {
        // Missing or non-String query entries become null; the second pair element is always
        // empty.
        return Pair(
            SearchEvent2(
                (source as TrackingSession).sessionId,
                source.appKey,
                params["user_query"] as? String,
                params["user_query_norm"] as? String
            ),
            emptyList<Any>()
        )
    }
}
