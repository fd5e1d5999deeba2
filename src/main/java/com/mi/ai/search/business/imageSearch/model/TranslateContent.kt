/*
 * Holds a translation result: a status and an optional list of original and translated pairs.
 */
package com.mi.ai.search.business.imageSearch.model

import com.mi.appfinder.common.annotation.KeepAll

import java.util.ArrayList

@KeepAll
data class TranslateContent (
    var status: Int,
    val translationInfoList: ArrayList<TranslationInfo>?) {
}
