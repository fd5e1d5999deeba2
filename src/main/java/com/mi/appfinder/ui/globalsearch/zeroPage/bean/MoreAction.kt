package com.mi.appfinder.ui.globalsearch.zeroPage.bean

import com.mi.appfinder.common.annotation.KeepAll

/**
 * The "more" entry of a feed page and where it leads.
 */
@KeepAll
data class MoreAction(
    val linkInfo: LinkInfo?,
)
