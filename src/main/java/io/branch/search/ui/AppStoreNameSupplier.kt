package io.branch.search.ui

import android.text.Spanned
import io.branch.search.internal.ui.toSpanned

/**
 * Supplies the parsed name of a store app.
 */
internal class AppStoreNameSupplier(private val store: BranchEntity.AppStore)
    : () -> Spanned {
    /**
     * The name is always passed to the mapper, unlike the description.
     */
    override fun invoke(): Spanned = store._name.toSpanned()
}
