package io.branch.search.ui

import android.text.Spanned
import io.branch.search.internal.ui.toSpanned

/**
 * Supplies the parsed description of a hero ad.
 */
internal class HeroAdDescriptionSupplier(private val ad: BranchEntity.HeroAd)
    : () -> Spanned? {
    /**
     * A null description gives null without calling the mapper.
     */
    override fun invoke(): Spanned? = ad._description?.let { it.toSpanned() }
}
