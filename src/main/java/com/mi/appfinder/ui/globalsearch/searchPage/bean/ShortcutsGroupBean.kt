package com.mi.appfinder.ui.globalsearch.searchPage.bean

import com.mi.appfinder.common.bean.IFinderEntity

/** The app shortcuts card: its title and the shortcuts. */
class ShortcutsGroupBean(
    @JvmField val title: String?,
    @JvmField val infoList: List<*>?
) : IFinderEntity {
    override fun isEmpty(): Boolean = infoList.isNullOrEmpty()
}
