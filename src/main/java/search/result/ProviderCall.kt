package search.result

import search.suggest.RequestData
import search.suggest.VirtualRequest

class ProviderCall(
    private val source: RequestData,
    private val caseIndex: Int
) : () -> VirtualRequest {

    override fun invoke(): VirtualRequest {
        // Throws ClassCastException unless source is a TrackingSession.
        return (source as TrackingSession).buildRemovedBatch()
    }
}
