package com.mi.appfinder.ui.globalsearch.zeroPage.bean

import com.mi.appfinder.common.annotation.KeepAll

/**
 * The "more" entry of a feed page, where it leads and the URLs its click is tracked with.
 */
@KeepAll
data class MoreAction(
    val linkInfo: LinkInfo?,
    val clickTrack: List<TrackInfo>? = null,
)
