package search.result

import search.suggest.UnifiedEntities
import search.suggest.UnifiedEntity
import search.suggest.VirtualRequest
import search.suggest.RequestData
import search.suggest.SearchResultSource

/**
 * The virtual request a workflow run records (the request is a TrackingSession): its batch over the entities the run
 * returned, with removal entries for the ids it dropped. caseIndex tells the run (0 autosuggest,
 * 1 search, 2 zero state) apart in the records.
 */
internal class VirtualRequestProvider(
    private val session: RequestData,
    private val entities: List<Any>,
    private val caseIndex: Int
) : () -> VirtualRequest {
    override fun invoke(): VirtualRequest = (session as TrackingSession).buildBatch(ArrayList(entities.filterIsInstance<SearchResultSource>()))
}

/**
 * The unified entities a workflow run records: the request (its query and normalized query) and
 * the user handle of each entity the run returned, in order.
 */
internal class UnifiedEntitiesProvider(
    private val session: RequestData,
    private val inputs: PseudoRequest,
    private val entities: List<Any>,
    private val caseIndex: Int
) : () -> Pair<UnifiedEntities, List<UnifiedEntity>> {
    override fun invoke(): Pair<UnifiedEntities, List<UnifiedEntity>> = Pair(
        PseudoUnifiedVirtualRequestImpl(session.sessionId, session.appKey, inputs.query, inputs.normalizedQuery),
        entities.filterIsInstance<ContactBase>().map { it.userHandle }
    )
}
