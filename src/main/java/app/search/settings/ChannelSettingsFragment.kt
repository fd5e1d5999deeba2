/*
 * Builds one checkbox per visible news channel and writes each toggle back to the channel list
 * shared through NewsChannelManager. createPreferences must run first: it creates the checkboxes,
 * makes this fragment their change listener and records them in channelPrefs, which tells channel
 * toggles apart from other preferences. A toggle updates the matching channel's switch and stores
 * the whole list as JSON in SearchPrefs. It then passes the list to the ZeroPageListener, if the
 * held Reference has not been cleared.
 */
package app.search.settings

import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import app.delegate.BasePreferenceFragment
import app.news.NewsChannelManager
import app.news.NewsUtils
import app.news.ZeroPageListener
import app.search.config2.SearchPrefs
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Channel
import java.lang.ref.Reference
import json.ConfigStringUtil

class ChannelSettingsFragment : BasePreferenceFragment(), Preference.OnPreferenceChangeListener {
    /**
     * Holds exactly the checkboxes made in createPreferences; onPreferenceChange ignores any
     * preference not in this list.
     */
    val channelPrefs = ArrayList<Preference>()


    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        if (channelPrefs.contains(preference)) {
            val key = preference.key
            val checked = newValue as Boolean
            // Prefers the in-memory list and falls back to the stored copy; if both are null
            // nothing is saved, yet the listener below is still called with null.
            var cacheChannel: List<Channel>? =
                NewsChannelManager.channelCache

            if (cacheChannel == null) {
                cacheChannel = NewsChannelManager.loadChannelsFromCache()
            }
            if (cacheChannel != null) {
                // Only the first channel whose id equals the preference key changes; an unmatched
                // key leaves every switch as it was, but the list is still rewritten.
                for (channel in cacheChannel) {
                    if (channel.id == key) {
                        channel.switch = checked
                        break
                    }
                }
                // A list loaded from storage becomes the in-memory cache, so the next toggle edits
                // the same objects.
                if (NewsChannelManager.channelCache == null) {
                    NewsChannelManager.channelCache = cacheChannel
                }
                NewsChannelManager.channelCache
                val json: String = ConfigStringUtil.toJson(cacheChannel)
                SearchPrefs.getPrefs()
                    .putString("last_channels_cache", json)
            }

            cacheChannel = NewsChannelManager.channelCache
            if (cacheChannel == null) {
                cacheChannel = NewsChannelManager.loadChannelsFromCache()
            }

            val listenerRef: Reference<ZeroPageListener>? =
                NewsChannelManager.cacheRef
            if (listenerRef != null) {
                val listener: ZeroPageListener? = listenerRef.get()
                if (listener != null) {
                    listener.updateChannels(cacheChannel)
                }
            }
        }
        // Returning true lets the checkbox keep its new state even when no channel matched.
        return true
    }

    override fun createPreferences(rootKey: String?) {
        setPreferencesFromResource(R.xml.fa_channel_settings, rootKey)
        val category =
            preferenceScreen.findPreference<Preference?>("category_home_news") as PreferenceCategory?
        if (category != null) {
            val channels: Iterable<Channel>? = NewsChannelManager.getVisibleChannels()
            if (channels != null) {
                for (channel in channels) {
                    // This one channel id is listed only when a NewsUtils check, fed the user
                    // config from SearchPrefs and the install flag, passes.
                    if ("tiktok_word" == channel.id && !NewsUtils.shouldShowTiktok(
                            SearchPrefs.getTiktokUserConfig(),
                            NewsUtils.isTiktokInstalled() == 1
                        )
                    ) {
                        continue
                    }
                    val context = getContext()
                    if (context == null) {
                        continue
                    }

                    val pref = androidx.preference.CheckBoxPreference(context)
                    pref.key = channel.id
                    pref.setTitle(channel.name)
                    pref.setChecked(channel.switch ?: true)
                    pref.onPreferenceChangeListener = this
                    category.addPreference(pref)
                    channelPrefs.add(pref)
                }
            }
        }
    }
}
