/*
 * Pairs an original text with its translation; either may be null.
 */
package com.mi.ai.search.business.imageSearch.model

import com.mi.appfinder.common.annotation.KeepAll

@KeepAll
data class TranslationInfo (
    val origin: String?,
    val translation: String?) {
}
