/*
 * Holds the data for one live sports match: the home and away sides' league ids, names, logos and
 * scores, plus timing fields and a url. Every field is a nullable String, scores and times
 * included, so callers must null-check and parse them.
 */
package com.mi.appfinder.ui.globalsearch.zeroPage.bean

import com.mi.appfinder.common.annotation.KeepAll

@KeepAll
data class SportsLiveMatch(
    val matchId: String?,
    val homeLeagueId: String?,
    val homeName: String?,
    val homeLogo: String?,
    val homeScore: String?,
    val awayLeagueId: String?,
    val awayName: String?,
    val awayLogo: String?,
    val awayScore: String?,
    val startTime: String?,
    val localTime: String?,
    val duration: String?,
    val matchDay: String?,
    val url: String?
)
