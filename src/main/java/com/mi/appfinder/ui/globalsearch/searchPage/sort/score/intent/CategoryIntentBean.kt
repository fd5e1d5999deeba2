/*
 * Data class pairing two Int counters with a Double category score.
 */
package com.mi.appfinder.ui.globalsearch.searchPage.sort.score.intent

data class CategoryIntentBean(
    val uci: Int, // 全局推荐使用分类点击数（短连接）
    val ucis: Int, // 全局推荐曝光数（短连接）
    val gci: Double // 全局分类意图得分（短连接）
)
