/*
 * Holds the shortcuts card, which counts as empty when its list is null or has no entries.
 */
package com.mi.appfinder.ui.globalsearch.searchPage.bean

import com.mi.appfinder.common.bean.IFinderEntity
import com.mi.appfinder.common.bean.ShortcutEntity

/** The app shortcuts card: its title and the shortcuts. */
class ShortcutsGroupBean(@JvmField val title: String?, infoList: List<*>?) : IFinderEntity {
    /**
     * The cast checks no element, so an entry of the wrong type fails only when it is read.
     */
    @JvmField
    @Suppress("UNCHECKED_CAST")
    val infoList: List<ShortcutEntity>? = infoList as List<ShortcutEntity>?

    override fun isEmpty(): Boolean = infoList.isNullOrEmpty()
}
