package com.mi.ai.search.business.answers.bean

import entity.MixOutData2

/**
 * The navigation tile (item type 2) after the mixed-out media; it shows the icons of the items.
 */
class MixOutMore(val items: List<MixOutData2>) : MixOutData2() {

    fun collectValues(value: (MixOutData2) -> String?): List<String?> = items.map(value)

    override fun getItemType(): Int = 2
}
