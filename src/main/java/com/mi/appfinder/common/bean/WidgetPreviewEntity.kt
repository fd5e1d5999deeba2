package com.mi.appfinder.common.bean

import android.view.View

/**
 * A widget shown as a search result: the widget's id, its live view, its title, the word it was
 * matched on, its app and whether the query matched the word closely enough to lead the page.
 */
class WidgetPreviewEntity(
    @JvmField val widgetId: String?,
    @JvmField var view: View?,
    widgetTitle: String?,
    @JvmField val word: String?,
    widgetPackage: String?,
    @JvmField val isFullMatch: Boolean
) : FinderEntity(appPackage = widgetPackage, title = widgetTitle)
