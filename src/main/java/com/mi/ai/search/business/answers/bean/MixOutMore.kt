package com.mi.ai.search.business.answers.bean

import entity.MixOutItem

/**
 * The navigation tile (item type 2) after the mixed-out media; it shows the icons of the items.
 */
class MixOutMore(val items: List<MixOutItem>) : MixOutItem() {

    fun collectValues(value: (MixOutItem) -> String?): List<String?> = items.map(value)

    override fun getItemType(): Int = 2
}
