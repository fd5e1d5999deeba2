package com.mi.appfinder.ui.globalsearch.zeroPage.bean

import com.mi.appfinder.common.annotation.KeepAll

/**
 * One news article of a feed page: its id, title, source, publish time (ms), icon and images.
 */
@KeepAll
data class Doc(
    val docId: String?,
    val title: String?,
    val source: String?,
    val publishTime: Long,
    val icon: String?,
    val imgs: List<String>,
    val desc: String?,
)
