package io.branch.search.ui

import android.text.Spanned
import io.branch.search.internal.ui.toSpanned

/**
 * Supplies the parsed description of a store app.
 */
internal class AppStoreDescriptionSupplier(private val store: BranchEntity.AppStore)
    : () -> Spanned? {
    /**
     * A null description gives null without calling the mapper.
     */
    override fun invoke(): Spanned? = store._description?.let { it.toSpanned() }
}
