package com.mi.appfinder.ui.globalsearch.zeroPage.bean

import com.mi.appfinder.common.annotation.KeepAll

/**
 * What a news card binds: the article, its position in the list, and its channel's id and rank.
 */
@KeepAll
data class NewsViewHolderInfo(
    val doc: Doc,
    val pos: Int,
    val channelId: String?,
    val channelRank: Int,
)
