/*
 * Pairs a language value with its display name; either may be null.
 */
package com.mi.ai.search.business.imageSearch.model

import com.mi.appfinder.common.annotation.KeepAll

@KeepAll
data class LanguageInfo (
    val language: String?,
    val displayName: String?) {
}
