/*
 * Supplier that, when invoked, pairs a query entity built from the owner's session and the
 * request's raw and normalized queries with each contact's user handle, in list order.
 */
package search.result

import search.result.PseudoRequest

class SearchResultBuilder(
    private val owner: TrackingSession,
    private val request: PseudoRequest,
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
        return Pair(
            event,
            items.map { it.userHandle })
    }
}
