package com.mi.appfinder.ui.globalsearch.zeroPage.bean

/**
 * One category tab of a channel: its id picks the content to load, its name is the tab's text.
 */
data class CategoryItem(val id: String, val name: String)
