package io.branch.search.ui

import android.text.Spanned
import io.branch.search.internal.ui.toSpanned

/**
 * Supplies the parsed name of a contact.
 */
internal class ContactNameSupplier(private val contact: BranchEntity.Contact)
    : () -> Spanned? {
    /**
     * The raw contact name is parsed on each call.
     */
    override fun invoke(): Spanned? = contact._name.toSpanned()
}
