package io.branch.search.ui

import io.branch.search.internal.ui.toSpanned
import io.branch.search.ui.BranchEntity.SearchMore

/**
 * Converts the search-more entry's name with [EntityMapper.toSpanned].
 */
internal class SearchMoreNameLambda(private val more: SearchMore) : () -> CharSequence? {
    /**
     * The name goes to toSpanned with no null check made here.
     */
    override operator fun invoke() = more._name.toSpanned()
}
