package com.mi.appfinder.ui.globalsearch.zeroPage.bean

import com.mi.appfinder.common.annotation.KeepAll

/**
 * Where a link leads: the app's deep link, the one-link and the store link, tried in that order.
 */
@KeepAll
data class LinkInfo(
    val deepLink: String?,
    val oneLink: String?,
    val storeLink: String?,
)
