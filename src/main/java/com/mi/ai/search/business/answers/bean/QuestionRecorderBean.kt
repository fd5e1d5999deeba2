package com.mi.ai.search.business.answers.bean

import com.mi.appfinder.common.annotation.KeepAll

/**
 * Which page of the stored interesting questions is shown next, and which of them were asked.
 */
@KeepAll
data class QuestionRecorderBean(
    var loopIndex: Int = 0,
    private val clickedItem: MutableList<Int> = ArrayList()
) {
    fun getClickedItem(): MutableList<Int> = clickedItem
}
