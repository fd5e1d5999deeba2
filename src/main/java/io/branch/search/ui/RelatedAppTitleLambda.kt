package io.branch.search.ui

import io.branch.search.internal.ui.toSpanned

/**
 * Converts the related app's title with [EntityMapper.toSpanned].
 */
internal class RelatedAppTitleLambda(private val app: BranchEntity.RelatedApp) : () -> CharSequence {
    /**
     * The title is always converted, with no null check here.
     */
    override operator fun invoke() = app._title.toSpanned()
}
