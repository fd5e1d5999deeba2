package io.branch.search.internal.ui

/**
 * A search result: the query and the containers found for it.
 */
internal data class KBranchSearchResult(
    val query: String,
    val containers: List<ContainerSharedElements>
)
