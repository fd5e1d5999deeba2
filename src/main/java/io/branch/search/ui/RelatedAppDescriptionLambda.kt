package io.branch.search.ui

import io.branch.search.internal.ui.toSpanned

/**
 * Converts the related app's description, if any, with [EntityMapper.toSpanned].
 */
internal class RelatedAppDescriptionLambda(private val app: BranchEntity.RelatedApp) : () -> CharSequence? {
    /**
     * A null description stays null; toSpanned runs only on a present value.
     */
    override operator fun invoke() = app._description?.toSpanned()
}
