package com.mi.appfinder.ui.globalsearch.searchPage.sort.bean

import com.mi.appfinder.common.annotation.KeepAll

/**
 * 排序脚本配置项
 */
@KeepAll
data class Config(
    val group: String,
    val md5: String,
    val file: String
)
