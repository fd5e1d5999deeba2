package app.news

import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Channel

/**
 * Told when the user changes which news channels are shown.
 */
interface ZeroPageListener {
    fun updateChannels(channels: List<Channel>?)
}
