package io.branch.search.internal

/**
 * The links a search request found, with the id of the request.
 */
internal open class BaseSearchResults(
    val requestId: String,
    val results: List<SearchEntityLink>
)
