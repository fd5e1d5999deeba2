package com.mi.appfinder.ui.globalsearch.searchPage.bean

import com.mi.appfinder.common.bean.IFinderEntity
import com.mi.appfinder.common.bean.WidgetPreviewEntity

/** The service card: the widget previews that match the query. */
class WidgetGroupBean(@JvmField val contents: List<WidgetPreviewEntity>) : IFinderEntity {
    override fun isEmpty(): Boolean = contents.isEmpty()
}
