package com.mi.appfinder.ui.globalsearch.zeroPage.bean

import com.mi.appfinder.common.annotation.KeepAll

/**
 * A sports match of the zero page: the match, its sport, its status, its start time (ms) and the
 * page it opens.
 */
@KeepAll
data class Game(
    val match: String?,
    val sport: String?,
    val status: String?,
    val startTimestamp: Long?,
    val url: String?,
)
