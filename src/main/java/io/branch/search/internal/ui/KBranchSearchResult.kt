package io.branch.search.internal.ui

import io.branch.search.ui.BranchContainer

/**
 * A search result: the query and the containers found for it.
 */
internal data class KBranchSearchResult(
    val query: String,
    val containers: List<BranchContainer>
)
