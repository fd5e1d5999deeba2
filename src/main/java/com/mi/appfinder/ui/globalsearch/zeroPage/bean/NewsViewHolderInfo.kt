package com.mi.appfinder.ui.globalsearch.zeroPage.bean

import com.mi.appfinder.common.annotation.KeepAll

/**
 * What a news card binds: the article, its position in the list, and its channel's id and rank;
 * the page's see-more url and banners (a list with banners starts with them, so the cards' ranks
 * shift by one), and the game category of the channel's tab.
 */
@KeepAll
data class NewsViewHolderInfo(
    val doc: Doc,
    val pos: Int,
    val channelId: String?,
    val channelRank: Int,
    val seeMoreUrl: String? = null,
    val bannerData: List<Banner>? = null,
    val gameCategory: String? = null,
)
