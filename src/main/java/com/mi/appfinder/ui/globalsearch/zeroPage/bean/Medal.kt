package com.mi.appfinder.ui.globalsearch.zeroPage.bean

import com.mi.appfinder.common.annotation.KeepAll

/**
 * One country's medal count.
 */
@KeepAll
data class Medal(
    val country: String?,
    val gold: Int,
    val silver: Int,
    val bronze: Int,
    val total: Int,
)
