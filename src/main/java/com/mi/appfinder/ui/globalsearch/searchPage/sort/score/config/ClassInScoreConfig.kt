package com.mi.appfinder.ui.globalsearch.searchPage.sort.score.config

import com.mi.appfinder.common.annotation.KeepAll

/**
 * 类别内评分配置
 */
@KeepAll
data class ClassInScoreConfig (
    val source: String,                     // source_type 来源类型
    val unique: String,                     // unique_key 唯一标识
    val target: String,                     // target 评分指向对象
    val query: String,                      // 查询词
    val distance: Int,                      // 编辑距离
    val lcs: Int,                           // 最长公共子序列
    val recentIndex: Int,                   // 最近索引
    val hotScore: Double,                   // 热度分

    val clicksTotal: Int,                   // 累计点击该结果的次数
    val clicksCardTotal: Int,
    val queryClicksTotal: Int,              // 累计为该查询命中该结果（点击）的次数
    val queryClicksCardTotal: Int,

    val exposuresTotal: Int,                // 累计曝光该结果的总次数
    val clickCountsByQuery: Int,            // 当前查询命中该结果被点击的次数
    val exposureCountsByQuery: Int,         // 当前查询展示该结果的次数

    val isVocabularyMatch: Boolean = false, // 词汇匹配

    val uid: Int = 0,
    val uids: Int = 0,
    val uil: Int = 0,
    val uils: Int = 0,
    val gid: Double = 0.0,
    val gil: Double = 0.0

)
