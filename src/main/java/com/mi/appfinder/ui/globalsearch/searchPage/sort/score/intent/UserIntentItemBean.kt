/*
 * Data class grouping four Int fields, with equality and copy generated by data.
 */
package com.mi.appfinder.ui.globalsearch.searchPage.sort.score.intent

data class UserIntentItemBean(
    val d: Int,
    val sumD: Int,
    val l: Int,
    val sumL: Int
)
