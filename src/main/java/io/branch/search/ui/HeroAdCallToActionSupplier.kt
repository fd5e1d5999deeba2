package io.branch.search.ui

import android.text.Spanned
import io.branch.search.internal.ui.toSpanned

/**
 * Supplies the parsed call to action of a hero ad.
 */
internal class HeroAdCallToActionSupplier(private val ad: BranchEntity.HeroAd)
    : () -> Spanned? {
    /**
     * The call to action is always passed to the mapper.
     */
    override fun invoke(): Spanned? = ad._callToAction.toSpanned()
}
