package search.result

import search.suggest.RequestData
import search.suggest.VirtualRequest

class ProviderCall(
    private val source: RequestData,
    private val caseIndex: Int
) : () -> VirtualRequest {
    /** The form the search jobs use: the mode (SEARCH 0, ZERO_STATE 1, any other 2) as caseIndex. */
    constructor(source: RequestData, entryMode: search.suggest.SearchMode = search.suggest.SearchMode.SEARCH) : this(
        source,
        when (entryMode) {
            search.suggest.SearchMode.SEARCH -> 0
            search.suggest.SearchMode.ZERO_STATE -> 1
            else -> 2
        }
    )


    override fun invoke(): VirtualRequest {
        // Throws ClassCastException unless source is a TrackingSession.
        return (source as TrackingSession).buildRemovedBatch()
    }
}
