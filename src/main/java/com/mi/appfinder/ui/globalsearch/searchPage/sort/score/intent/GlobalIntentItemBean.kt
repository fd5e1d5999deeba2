package com.mi.appfinder.ui.globalsearch.searchPage.sort.score.intent

/**
 * 综合意图
 */
data class GlobalIntentItemBean(
    val gid: Double, // 综合意图得分（直达）（短连接）
    val gil: Double, // 综合意图得分（链接）（短连接）
)
