package io.branch.search.ui

import io.branch.search.internal.ui.EntityMapper

/**
 * Converts the related app's title with [EntityMapper.toSpanned].
 */
internal class RelatedAppTitleLambda(private val app: BranchEntity.RelatedApp) : () -> CharSequence {
    /**
     * The title is always converted, with no null check here.
     */
    override operator fun invoke() = EntityMapper.toSpanned(app._title)
}
