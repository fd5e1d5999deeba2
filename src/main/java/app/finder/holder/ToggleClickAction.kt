/*
 * Handles clicks on toggle rows. It is called with the clicked ToggleItem and its zero-based
 * position, and type selects the behaviour. Type 0 opens the toggle's settings screen. Type 1
 * passes the click to the owning PermissionGroupHolder. Any other type reports a best-match click
 * and rebinds the owning ToggleViewHolder. Each branch then records the click with
 * SearchRemoteConfig, AppFinderHelper, SearchItemDbManager and MultiServiceProvider, using
 * one-based card and item positions. owner and entity must match the classes each branch expects,
 * or its casts throw ClassCastException.
 */
package app.finder.holder

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.finder.adapter.CardScrollTracker
import app.finder3.AppFinderHelper
import app.media.MultiServiceProvider
import app.search.animation.SearchContainerHolder
import app.search.config.SearchRemoteConfig
import app.search7.ToggleItem
import com.mi.appfinder.common.bean.IFinderEntity
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.SearchItemDbManager
import errors.ElfException
import app.overlay.SearchUtils
import app.finder.bean.SettingGroupBean
import search.sections.ToggleSearchSection
import logging.Logger

/**
 * Implementing Function2 lets an instance be passed where a two-argument click lambda is expected.
 * Both arguments arrive as Any and are cast inside each branch.
 */
class ToggleClickAction(
    private val owner: Any,
    private val context: Context,
    private val entity: IFinderEntity,
    private val type: Int
) : Function2<Any, Any, Unit> {

    /**
     * p1 must be a ToggleItem and p2 an Int, or the casts at the top of each branch throw.
     */
    override operator fun invoke(p1: Any, p2: Any) {
        when (this.type) {
            0 -> {
                val item = p1 as ToggleItem
                val position = p2 as Int

                // Open the settings screen that belongs to the toggle
                val settingIntent: Intent? = when (item.toggleType.ordinal) {
                    // The screen is chosen by the enum's ordinal, so reordering the toggleType
                    // constants changes which screen opens. Ordinal 3 opens nothing but is still
                    // reported. Ordinals above 8 throw ElfException before any reporting.
                    0 -> Intent("android.settings.BLUETOOTH_SETTINGS")
                    1 -> Intent("android.intent.action.MAIN")
                        .setComponent(
                            ComponentName(
                                "com.android.settings",
                                "com.android.settings.Settings\$TetherSettingsActivity"
                            )
                        )
                    2 -> Intent("android.settings.SOUND_SETTINGS")
                    3 -> null
                    4 -> Intent("android.settings.SOUND_SETTINGS")
                    5 -> Intent("android.settings.WIFI_SETTINGS")
                    // Only this intent and the one for ordinal 8 add FLAG_ACTIVITY_NEW_TASK.
                    6 -> Intent().apply {
                        action = "android.service.quicksettings.action.QS_TILE_PREFERENCES"
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        setClassName(
                            "com.miui.screenrecorder",
                            "com.miui.screenrecorder.activity.ScreenRecorderSettingActivity2"
                        )
                    }
                    7 -> Intent("android.settings.APPLICATION_DETAILS_SETTINGS").apply {
                        data = Uri.parse("package:com.google.ar.lens")
                    }
                    // createSettingsIntent can give null, and in that case no activity is started.
                    8 -> SearchUtils.createSettingsIntent(this.context)?.apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    else -> throw ElfException('\u0000', 20)
                }
                if (settingIntent != null) {
                    // A failed launch is only logged, and the click is still reported below.
                    try {
                        this.context.startActivity(settingIntent)
                    } catch (e: Exception) {
                        Logger.error("TogglesViewHolder", "handleSettingClick Error: ${e.message}")
                    }
                }

                // Card and item positions are both reported one-based. Example: if indexOfCard
                // returns 0, a click at position 2 reports card 1 and item 3, and getCardOffset
                // derives the offset from item 3.
                val currentPosition = CardScrollTracker.indexOfCard("TOGGLES") + 1
                val offset = position + 1
                val cardOffset = CardScrollTracker.getCardOffset(offset, "TOGGLES")

                // 上报快捷指令的点击事件
                SearchRemoteConfig.reportContentClick(
                    item.toggleType.key, item.title, (this.entity as SettingGroupBean).groupId,
                    null,
                    null, cardOffset, currentPosition
                )
                AppFinderHelper.logSearchClick(item.toggleType.key, "")

                // If there is no search bar controller or no query, an empty string is stored and
                // reported instead.
                val queryText = SearchContainerHolder.getSearchBarController()?.query ?: ""
                SearchItemDbManager.insertSearchCardForClick("TOGGLES", queryText)

                // Unlike reportContentClick, which gets the offset from getCardOffset, this report
                // gets the plain one-based card and item positions as strings.
                MultiServiceProvider.reportClick(
                    "TOGGLES",
                    item.title,
                    this.entity.groupId,
                    null,
                    queryText,
                    currentPosition.toString(),
                    offset.toString()
                )
            }

            // Type 1 hands the click to PermissionGroupHolder.onItemClick before reporting, then
            // uses the same position arithmetic as type 0.
            1 -> {
                val item = p1 as ToggleItem
                val position = p2 as Int
                (this.owner as PermissionGroupHolder).onItemClick(this.context, item)

                val cardPosition =
                    CardScrollTracker.indexOfCard("TOGGLES") + 1
                val resultPosition = position + 1
                val offset =
                    CardScrollTracker.getCardOffset(resultPosition, "TOGGLES")

                val label = item.title
                val reportingType = item.toggleType.key
                val belongGroupId =
                    (this.entity as SettingGroupBean).groupId

                // 上报快捷指令的点击事件
                SearchRemoteConfig.reportContentClick(
                    reportingType, label, belongGroupId,
                    null,
                    null, offset, cardPosition
                )
                // 记录搜索事件
                AppFinderHelper.logSearchClick(item.toggleType.key, "")

                val queryText = SearchContainerHolder.getSearchBarController()?.query ?: ""
                SearchItemDbManager.insertSearchCardForClick("TOGGLES", queryText)

                MultiServiceProvider.reportClick(
                    "TOGGLES",
                    item.title,
                    belongGroupId,
                    null,
                    queryText,
                    cardPosition.toString(),
                    resultPosition.toString()
                )
            }

            else -> {
                // Any type other than 0 and 1 is treated as a best-match click. Positions come
                // from the BEST_MATCH card, and the group id sent to reportContentClick is empty.
                val item = p1 as ToggleItem
                val position = p2 as Int
                val currentPosition =
                    CardScrollTracker.indexOfCard("BEST_MATCH") + 1
                val offset = position + 1
                val cardOffset = CardScrollTracker.getCardOffset(offset, "BEST_MATCH")

                // 上报最佳匹配区域的点击事件
                SearchRemoteConfig.reportContentClick(
                    "best_match", item.title, "",
                    null, null, cardOffset, currentPosition
                )

                // Logged under the fixed key best_match rather than the toggle's own key, and sent
                // before the owner rebinds the toggle.
                AppFinderHelper.logSearchClick("best_match", "")
                (this.owner as ToggleViewHolder).bindToggle(context, entity as ToggleSearchSection, item)

                val requestString = SearchContainerHolder.getSearchBarController()?.query ?: ""
                SearchItemDbManager.insertSearchCardForClick("BEST_MATCH", requestString)

                val itemLabel = item.title
                val bestMatchCategory = "BEST_MATCH"
                val itemEntity = ""
                val positionString = currentPosition.toString()
                val innerPosition = offset.toString()
                val status = "9"

                // Unlike the other branches, this report passes an empty entity and an extra
                // status argument of "9".
                MultiServiceProvider.reportClick(
                    bestMatchCategory,
                    itemLabel,
                    itemEntity,
                    null,
                    requestString,
                    positionString,
                    innerPosition,
                    status
                )
            }
        }
    }
}
