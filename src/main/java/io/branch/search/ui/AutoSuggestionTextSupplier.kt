package io.branch.search.ui

import android.text.Spanned
import io.branch.search.internal.ui.EntityMapper

/**
 * Supplies the parsed text of an auto suggestion.
 */
internal class AutoSuggestionTextSupplier(private val suggestion: BranchEntity.AutoSuggestion)
    : () -> Spanned? {
    /**
     * The raw suggestion text is parsed again on each call.
     */
    override fun invoke(): Spanned? = EntityMapper.toSpanned(suggestion._suggestion)
}
