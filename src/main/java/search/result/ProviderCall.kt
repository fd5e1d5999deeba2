package search.result

import search.suggest.RequestData

class ProviderCall(
    private val source: RequestData,
    private val caseIndex: Int
) : () -> Any {

    override fun invoke(): Any {
        // Throws ClassCastException unless source is a TrackingSession.
        return (source as TrackingSession).buildRemovedBatch()
    }
}
