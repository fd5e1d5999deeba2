package com.mi.appfinder.ui.globalsearch.searchPage.bean

import com.mi.appfinder.common.bean.IFinderEntity

/** The web search suggestions card: its title and the suggestion rows. */
class SuggestionsGroupBean(
    @JvmField val title: String?,
    @JvmField val contents: List<CharSequence>?
) : IFinderEntity {
    override fun isEmpty(): Boolean = contents.isNullOrEmpty()
}
