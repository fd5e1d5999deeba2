/*
 * Pairs a nullable url with a nullable data string.
 */
package com.mi.appfinder.ui.globalsearch.zeroPage.bean

import com.mi.appfinder.common.annotation.KeepAll

@KeepAll
data class TrackInfo(
    val url: String?,
    val data: String?,
)
