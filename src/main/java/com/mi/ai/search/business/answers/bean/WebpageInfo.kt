/*
 * A web page result shown as a list item; getItemType returns type, which is 0 unless set.
 */
package com.mi.ai.search.business.answers.bean

import items.ListItem

import com.mi.appfinder.common.annotation.KeepAll

@KeepAll
data class WebpageInfo(
    val description: String,
    val icon: String,
    val name: String,
    val title: String,
    val url: String,
    var type:Int = 0
): ListItem{
    override fun getItemType(): Int {
        return type
    }
}
