package io.branch.search.ui

import android.text.Spanned
import io.branch.search.internal.ui.toSpanned

/**
 * Supplies the parsed title of a group.
 */
internal class GroupTitleSupplier(private val group: BranchEntity.Group) : () -> Spanned? {
    /**
     * The raw group title is parsed on each call.
     */
    override fun invoke(): Spanned? = group._title.toSpanned()
}
