package com.mi.appfinder.ui.globalsearch.searchPage.bean

import com.mi.appfinder.common.bean.IFinderEntity

/** A result card of ExtendsBean rows (local files, settings); type is the rows' adapter mode. */
class ExtendsGroupBean(
    @JvmField val title: String?,
    @JvmField val type: Int,
    @JvmField val contents: List<*>?
) : IFinderEntity {
    override fun isEmpty(): Boolean = contents.isNullOrEmpty()
}
