/*
 * Handles taps on rows of a SearchResultAdapter, choosing behaviour by the container type. Type 30
 * opens a settings item. Type 28 starts an intent built from the entry with container defaults, or
 * opens a TikTok word target. Both branches report the click through adapter.reportClick at the
 * holder's binding position, or -1 without a holder. In compact mode a best-match result is then
 * reported for any container type, unless the type 28 branch returned early.
 */
package app.finder.adapter

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import app.cache.base.SearchSourceBrook
import app.cache.base.ResultPageContactClickEvent
import app.cache.base.SearchSourceXenon
import app.news.NewsUtils
import app.settings.SettingsIntentBuilder
import app.util4.ViewUtils
import app.util6.logContactClick
import com.mi.appfinder.searchable.bean.TikTokEntity
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.SearchItemDbManager
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.TrackInfo
import model.AppFinderContainer
import starter.ActivityStarter
import app.finder.model.ListItem
import app.contacts.ContactSearchable
import app.finder.base.ItemViewHolder

class ItemClickListener(
    val adapter: SearchResultAdapter,
    val isRecent: Boolean,
    val item: ListItem,
    val isTikTokWord: Boolean,
    val enableAppReport: Boolean,
    val holder: ItemViewHolder?,
) : View.OnClickListener {
    override fun onClick(view: View) {
        CardScrollTracker.updateVisiblePage(view)
        val sourceKey = adapter.getSourceKey()
        // A null container or any other type does nothing here but still reaches the compact
        // report below.
        when (adapter.container?.mContainerType) {
            30 -> {
                val bestMatch = adapter.bestMatch
                val data = item.entry as ContactSearchable
                try {
                    // A failure building or starting the settings intent is only printed. The
                    // best-match and click reports still run.
                    ActivityStarter.startActivity(adapter.context, SettingsIntentBuilder(data.settingsItem).build())
                    SearchItemDbManager.insertSearchItemForClick("SETTINGS", data)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (bestMatch) {
                    SearchSourceBrook.sourceId
                    ViewUtils.reportBestMatchFromString("3")
                }
                adapter.reportClick(item, holder?.bindingAdapterPosition ?: -1)
                SearchResultAdapter.logEvent("settings")
            }
            28 -> {
                val bestMatch2 = adapter.bestMatch
                val container = adapter.container
                val source = adapter.source
                // A container that is not an AppFinderContainer, or a recent item, returns at once
                // and skips every report, including the compact one.
                val entity = container as? AppFinderContainer ?: return
                if (isRecent) {
                    return
                }
                val data2 = item.entry
                var data3 = data2.data ?: ""
                if (TextUtils.isEmpty(data3)) {
                    data3 = entity.intentData
                }
                if (!TextUtils.isEmpty(data2.dataId)) {
                    data3 = data3 + '/' + Uri.encode(data2.dataId)
                }
                // The action falls back to the container's intentAction, then to VIEW.
                var action = data2.action
                if (TextUtils.isEmpty(action)) {
                    action = if (TextUtils.isEmpty(entity.intentAction)) {
                        "android.intent.action.VIEW"
                    } else {
                        entity.intentAction
                    }
                }
                val extra = data2.extra
                val context2 = adapter.context
                // TikTok words skip the intent and open through NewsUtils. Only the first click
                // track's URL and data are reported, and both are null when there are no tracks.
                if (isTikTokWord) {
                    val data4 = data2.data
                    val tikTokEntity = data2 as TikTokEntity
                    NewsUtils.openNewsTarget(context2, data4, tikTokEntity.oneLink, tikTokEntity.storeLink, "tiktok_word", 2)
                    val clickTracks = tikTokEntity.clickTracks
                    val track = clickTracks?.firstOrNull()
                    val url = track?.url
                    val clickTracks2 = tikTokEntity.clickTracks
                    NewsUtils.reportTrackUrls(2, ActivityStarter.singletonList(TrackInfo(url, clickTracks2?.firstOrNull()?.data)), false)
                } else {
                    val component = entity.component
                    val intent = Intent(action)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    if (!TextUtils.isEmpty(data3)) {
                        intent.setData(Uri.parse(data3))
                    }
                    if (extra != null) {
                        intent.putExtra("intent_extra_data_key", extra)
                    }
                    // A component with only a package name limits the intent to that package. Any
                    // other component is set explicitly.
                    if (component != null) {
                        if (TextUtils.isEmpty(component.className) && !TextUtils.isEmpty(component.packageName)) {
                            intent.setPackage(component.packageName)
                        } else {
                            intent.setComponent(component)
                        }
                    }
                    ActivityStarter.startActivity(context2, intent)
                }
                SearchResultAdapter.logEvent(sourceKey)
                if (enableAppReport) {
                    ResultPageContactClickEvent.sourceId
                    logContactClick(1)
                }
                if (bestMatch2) {
                    // best-match report code by search source
                    val str: String
                    when (source.ordinal) {
                        0 -> {
                            str = "7"
                        }
                        1 -> {
                            str = "4"
                        }
                        2 -> {
                            str = "5"
                        }
                        3 -> {
                            str = "8"
                        }
                        else -> {
                            str = ""
                        }
                    }
                    if (!TextUtils.isEmpty(str)) {
                        SearchSourceBrook.sourceId
                        ViewUtils.reportBestMatchFromString(str)
                    }
                }
                adapter.reportClick(item, holder?.bindingAdapterPosition ?: -1)
            }
        }
        if (adapter.compact) {
            // The report code is 3 for "settings", 4 for "local_files" and 0 for any other source
            // key.
            val collectionName = when (sourceKey) {
                "settings" -> 3
                "local_files" -> 4
                else -> 0
            }
            SearchSourceXenon.sourceId
            ViewUtils.reportBestMatchResult(collectionName, "2")
        }
    }

}
