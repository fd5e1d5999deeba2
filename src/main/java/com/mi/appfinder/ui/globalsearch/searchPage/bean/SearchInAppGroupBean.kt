package com.mi.appfinder.ui.globalsearch.searchPage.bean

import com.mi.appfinder.common.bean.IFinderEntity
import com.mi.appfinder.ui.globalsearch.searchPage.SearchInAppHelper.SearchInAppConfig

/** The "search in apps" card: its title, the apps that can search the query, and the query. */
class SearchInAppGroupBean(
    @JvmField val title: String?,
    appList: List<*>?,
    @JvmField val query: String?
) : IFinderEntity {
    @JvmField
    @Suppress("UNCHECKED_CAST")
    val appList: List<SearchInAppConfig>? = appList as List<SearchInAppConfig>?

    override fun isEmpty(): Boolean = appList.isNullOrEmpty()
}
