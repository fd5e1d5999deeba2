/*
 * A list item carrying suggestion text, whose item type is its mutable type field.
 */
package com.mi.ai.search.business.answers.bean

import items.ListItem

import com.mi.appfinder.common.annotation.KeepAll

@KeepAll
data class SuggestInfo(
    var sug: String,
    var type: Int
): ListItem {
    override fun getItemType(): Int {
        return type
    }
}
