package com.mi.appfinder.ui.globalsearch.searchPage.sort.bean

import com.mi.appfinder.common.annotation.KeepAll

/**
 * 排序脚本配置表
 */
@KeepAll
data class SortScriptConfig (
    val config: List<Config>?,
    val path: String?
)
