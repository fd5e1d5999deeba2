package io.branch.search.internal

/**
 * requestId and results are passed to BaseSearchResults in reverse order.
 */
class SearchResults(
    results: List<BranchWebResult?>,
    requestId: String
) : BaseSearchResults(
    requestId,
    results
) {

    /**
     * Lets extension functions be declared on SearchResults.Companion.
     */
    companion object
}
