package com.mi.appfinder.ui.globalsearch.searchPage.bean

import app.finder.bean.ContainerGroupBean
import app.finder.dispatch.SearchSource
import com.mi.appfinder.common.bean.FinderContainer
import com.mi.appfinder.common.bean.IFinderEntity

/**
 * A result card of one source: its title and its contents, a FinderContainer or a
 * ContainerGroupBean around one.
 */
class FinderExtendsGroupBean(
    @JvmField val title: String?,
    @JvmField val source: SearchSource?,
    @JvmField val contents: Any?
) : IFinderEntity {
    override fun isEmpty(): Boolean {
        val container = when (contents) {
            is FinderContainer -> contents
            is ContainerGroupBean -> contents.container
            else -> null
        }
        return container?.mElements.isNullOrEmpty()
    }
}
