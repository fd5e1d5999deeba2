package analytics.bridge

/**
 * Receives the answer of a search request: its results and how the request ended.
 */
interface RequestCallback {
    fun onResults(result: BestMatchClickHandler)
}
