/*
 * Holds the app store search links returned for one request id.
 */
package io.branch.search.internal

internal class SearchResults(
    results: List<SearchEntityLink>,
    requestId: String
) : BaseSearchResults(
    requestId,
    results
) {

    companion object
}
