package com.mi.appfinder.ui.globalsearch.zeroPage.bean

import com.mi.appfinder.common.annotation.KeepAll

/**
 * A match: status 0 not started, 1 live, 2 finished; start and end time (epoch seconds), the
 * minutes played, the two teams (home first) and the match's title.
 */
@KeepAll
data class MatchInfo(
    val status: Int,
    val startTime: Long,
    val endTime: Long,
    val elapsedPeriod: Int?,
    val teams: List<MatchTeam>?,
    val title: String? = null,
)
