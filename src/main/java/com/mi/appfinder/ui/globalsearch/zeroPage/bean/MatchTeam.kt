package com.mi.appfinder.ui.globalsearch.zeroPage.bean

import com.mi.appfinder.common.annotation.KeepAll

/**
 * One team of a match: its name, logo, score and extra (e.g. penalty) score.
 */
@KeepAll
data class MatchTeam(
    val name: String?,
    val logoUrl: String?,
    val score: Int?,
    val extraScore: Int?,
)
