package io.branch.search.ui

import android.text.Spanned
import io.branch.search.internal.ui.toSpanned

/**
 * Supplies the parsed title of an app.
 */
internal class AppTitleSupplier(private val app: BranchEntity.App) : () -> Spanned {
    /**
     * Returns the mapper's parse of the raw title.
     */
    override fun invoke(): Spanned = app._title.toSpanned()
}
