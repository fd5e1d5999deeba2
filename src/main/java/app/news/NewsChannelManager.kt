package app.news

import android.content.SharedPreferences
import app.cache.base.SearchSourceMeadow
import app.search.config2.SearchPrefs
import com.google.gson.reflect.TypeToken
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Channel
import json.ConfigStringUtil
import logging.Logger
import news.ZeroPageView
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * The zero page's news channels: the last channel list the server sent (kept in memory and, as
 * JSON, in "last_channels_cache"), the user's switch per channel, and the switched-on channels
 * that show nothing ("empty": no content came, or the tab was dropped).
 */
object NewsChannelManager {
    @JvmField
    var channelCache: List<Channel>? = null

    /** The zero page shown now. */
    @JvmField
    var handler: WeakReference<ZeroPageView>? = null

    /** Told when the channel settings change the switches. */
    @JvmField
    var cacheRef: Reference<ZeroPageListener>? = null

    /** The default locale the channels were last loaded for. */
    @JvmField
    var locale: String? = null

    private val emptyChannels: MutableSet<String> = ConcurrentHashMap.newKeySet()

    @JvmStatic
    fun loadChannelsFromCache(): List<Channel>? {
        val json = (SearchPrefs.getPrefs().payload as SharedPreferences).getString("last_channels_cache", null)
        if (json.isNullOrEmpty()) return null
        return try {
            ConfigStringUtil.gson.fromJson<List<Channel>>(json, object : TypeToken<List<Channel>>() {}.type)
        } catch (e: Exception) {
            Logger.warn("NewsChannelManager", "load channels cache failed: " + e.message)
            null
        }
    }

    /** The channels to offer in the settings: those with an id and a name. */
    @JvmStatic
    fun getVisibleChannels(): List<Channel>? =
        (channelCache ?: loadChannelsFromCache())?.filter { !it.id.isNullOrEmpty() && !it.name.isNullOrEmpty() }

    /** A channel is on unless the user switched it off; an unknown channel counts as on. */
    @JvmStatic
    fun isChannelSwitchOn(channelId: String?): Boolean =
        (channelCache ?: loadChannelsFromCache())?.firstOrNull { it.id == channelId }?.switch != false

    @JvmStatic
    fun markChannelEmpty(channelId: String?) {
        if (!channelId.isNullOrEmpty()) emptyChannels.add(channelId)
    }

    @JvmStatic
    fun clearEmptyChannel(channelId: String?) {
        if (channelId != null) emptyChannels.remove(channelId)
    }

    /** A switched-off channel shows nothing by the user's choice, so it is not counted empty. */
    @JvmStatic
    fun restoreSwitchStates(channels: List<Channel>) {
        for (channel in channels) {
            if (channel.switch == false) clearEmptyChannel(channel.id)
        }
    }

    /** Reports each channel's state: "on", "off" or "empty". */
    @JvmStatic
    fun reportSwitchStates() {
        val channels = channelCache ?: return
        val event = SearchSourceMeadow("news_channel_switch")
        for (channel in channels) {
            val id = channel.id ?: continue
            event.putParam(id, if (channel.switch == false) "off" else if (emptyChannels.contains(id)) "empty" else "on")
        }
        event.updateOnMainThread(true)
    }
}
