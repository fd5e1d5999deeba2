/*
 * Decides for each channel whether it is dropped from the zero-page channel list, keeping the
 * names list in step: kept channels are appended to names and dropped ones removed, while
 * NewsChannelManager empty marks are set or cleared along the way. Channels with no name or id, or
 * with switch off, are always dropped. The "shopping" channel is kept only when adding; otherwise
 * its cached goods are emptied. The "tiktok_word" channel is kept only if shouldShowTiktok allows
 * it for the stored config and the install state.
 */
package app.feed

import app.ads4.AdAppManager
import logging.Logger
import app.news.NewsChannelManager
import app.news.NewsUtils
import app.search.config2.SearchPrefs
import com.mi.appfinder.ui.globalsearch.zeroPage.SearchZeroPage
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Channel

// Returns true when the channel is dropped from [names].
class ChannelFilter(val page: SearchZeroPage, val names: ArrayList<String?>, val adding: Boolean) :
    Function1<Any?, Boolean> {
    override fun invoke(item: Any?): Boolean {
        // FilterPredicate kind 5 hands each channel in as an Object.
        val channel = item as Channel
        if (channel.name.isNullOrEmpty() || channel.id.isNullOrEmpty() || channel.switch == false) {
            Logger.log(
                page.logTag,
                "remove channel: " + channel.name
            )
            // A switched-off channel has its empty mark cleared, while one missing a name or id is
            // marked empty, with "" used when the id is null.
            if (channel.switch == false) NewsChannelManager.clearEmptyChannel(channel.id ?: "") //取消置空
            else NewsChannelManager.markChannelEmpty(channel.id ?: "") //置空
            names.remove(channel.name)
            return true
        }

        if ("shopping" == channel.id) {
            if (adding) {
                names.add(channel.name)
                NewsChannelManager.clearEmptyChannel(channel.id) //取消置空
                return false
            }
            // Dropping shopping also empties the shared cached goods.
            AdAppManager.cachedGoods = emptyList()

            if (channel.switch != false) NewsChannelManager.markChannelEmpty(channel.id) //置空
            else NewsChannelManager.clearEmptyChannel(channel.id) //取消置空
            names.remove(channel.name)
            return true
        } else if ("tiktok_word" == channel.id) {
            val config = SearchPrefs.getTiktokUserConfig()
            // The install state is set to -1 just before isTiktokInstalled is read for this check.
            NewsUtils.tiktokInstalledState = -1
            var installed = NewsUtils.isTiktokInstalled() == 1
            val shouldShow = NewsUtils.shouldShowTiktok(config, installed)
            if (!shouldShow) {
                // 当前用户 Tiktok 组合下不显示 Tiktok Tab。
                NewsChannelManager.clearEmptyChannel(channel.id)
                names.remove(channel.name)
                return true
            }

            // Config 3 records in prefs that the Tiktok tab was shown once.
            if (config == 3) SearchPrefs.getPrefs()
                .putBoolean("tiktok_ever_shown", true)

            names.add(channel.name)
            return false
        }

        names.add(channel.name)
        return false
    }
}
