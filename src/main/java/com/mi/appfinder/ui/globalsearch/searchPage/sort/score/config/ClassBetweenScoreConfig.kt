package com.mi.appfinder.ui.globalsearch.searchPage.sort.score.config

import com.mi.appfinder.common.annotation.KeepAll

/**
 * 类别间评分配置
 */
@KeepAll
data class ClassBetweenScoreConfig (
    val source: String,                 // source_type 来源类型
    val firstScore: Double,             // 类别分
    val clicksTotal: Int,               // 该类别被点击的总次数
    val allClicksTotal: Int,            // 所有应用的点击总数
    val queryClicksTotal: Int,          // 该类别在查询下的历史点击总次数
    val allQueryClicksTotal: Int        // 所有类别在查询下的点击总次数
)
