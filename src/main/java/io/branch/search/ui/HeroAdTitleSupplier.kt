package io.branch.search.ui

import android.text.Spanned
import io.branch.search.internal.ui.toSpanned

/**
 * Supplies the parsed title of a hero ad.
 */
internal class HeroAdTitleSupplier(private val ad: BranchEntity.HeroAd)
    : () -> Spanned? {
    /**
     * The raw title is parsed on each call.
     */
    override fun invoke(): Spanned? = ad._title.toSpanned()
}
