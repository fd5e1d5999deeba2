package io.branch.search.ui

import android.text.Spanned
import io.branch.search.internal.ui.toSpanned

/**
 * Supplies the parsed text of an auto suggestion.
 */
internal class AutoSuggestionTextSupplier(private val suggestion: BranchEntity.AutoSuggestion)
    : () -> Spanned? {
    /**
     * The raw suggestion text is parsed again on each call.
     */
    override fun invoke(): Spanned? = suggestion._suggestion.toSpanned()
}
