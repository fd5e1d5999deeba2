/*
 * Data class holding the single Int heat-score group value.
 */
package com.mi.appfinder.ui.globalsearch.searchPage.sort.score.hot

import com.mi.appfinder.common.annotation.KeepAll

@KeepAll
data class RequestBean(
    /**
     * 热度分组
     */
    val heatScoreGroup: Int
)
