package channel

import app.cache.base.SearchTracerBase

/** Reports that a news channel was shown on the zero page. */
object ChannelReporter {
    @JvmStatic
    fun onChannelShown(channelId: String) {
        val event = object : SearchTracerBase("channel_show") {}
        event.put("channel_type", channelId)
        event.report()
    }
}
