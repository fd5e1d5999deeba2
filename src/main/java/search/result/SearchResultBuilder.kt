package search.result

import search.result.PseudoRequest as QueryInfo

class SearchResultBuilder(
    private val owner: TrackingSession,
    private val request: QueryInfo,
    private val items: ArrayList<ContactBase>,
    private val caseIndex: Int
) : () -> Any {

    override fun invoke(): Any {
        val event = PseudoUnifiedVirtualRequestImpl(
            owner.sessionId,
            owner.appKey,
            request.query,
            request.normalizedQuery
        )
        // Pairs the event with one user handle per item, in the items' order.
        return Pair(
            event,
            items.map { it.userHandle })
    }
}
