package com.mi.appfinder.ui.globalsearch.zeroPage.bean

import com.mi.appfinder.common.annotation.KeepAll

/**
 * A news channel of the zero page. A channel without a name or id is dropped; switch is the
 * user's on/off choice for it (null reads as on); subChannels are its category tabs.
 */
@KeepAll
data class Channel(
    val id: String?,
    val name: String?,
    var switch: Boolean?,
    val subChannels: List<CategoryItem>?,
)
