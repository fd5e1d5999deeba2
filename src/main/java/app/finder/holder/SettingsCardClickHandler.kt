/*
 * Handles a tap on a settings row of the BEST_MATCH card: it reports the click, opens the matching
 * system settings screen and records the query. Column and position are 1-based and go into both
 * click reports, and the intent is chosen by the ordinal of the row's toggle type. A failure to
 * start the screen is logged, and the reporting after it still runs.
 */
package app.finder.holder

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.finder.adapter.CardScrollTracker
import app.finder3.AppFinderHelper
import app.media.MultiServiceProvider
import app.overlay.SearchUtils
import app.search.animation.SearchContainerHolder
import app.search.config.SearchRemoteConfig
import app.search7.ToggleItem
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.SearchItemDbManager
import logging.Logger

class SettingsCardClickHandler(
    val handler: ToggleViewHolder,
    val context: Context
) : Function2<ToggleItem, Int, Unit> {
    override fun invoke(settingItem: ToggleItem, clickPosition: Int) {
        // 1-based column: a card at index 0 reports column 1.
        val columnIndex = CardScrollTracker.indexOfCard("BEST_MATCH") + 1
        // A tap at position 2 reports 3 here, and that 3 is mapped to an offset within the
        // BEST_MATCH card.
        val nextPosition = clickPosition + 1
        val logicalPosition = CardScrollTracker.getCardOffset(nextPosition, "BEST_MATCH")
        SearchRemoteConfig.reportContentClick(
            "best_match",
            settingItem.title,
            "",
            null,
            null,
            logicalPosition,
            columnIndex
        )
        AppFinderHelper.logSearchClick("best_match", "")

        var intent: Intent? = Intent()
        // Ordinals 2 and 4 both open sound settings, 3 opens nothing, 6 fills in the Intent
        // created above with an explicit activity and a new-task flag, 7 opens an app's details
        // page, and 8 uses a helper that may return null.
        when (settingItem.toggleType.ordinal) {
            0 -> intent = Intent("android.settings.BLUETOOTH_SETTINGS")
            1 -> intent = Intent("android.intent.action.MAIN")
                .setComponent(
                    ComponentName(
                        "com.android.settings",
                        "com.android.settings.Settings\$TetherSettingsActivity"
                    )
                )
            2 -> intent = Intent("android.settings.SOUND_SETTINGS")
            3 -> intent = null
            4 -> intent = Intent("android.settings.SOUND_SETTINGS")
            5 -> intent = Intent("android.settings.WIFI_SETTINGS")
            6 -> {
                intent!!.setAction("android.service.quicksettings.action.QS_TILE_PREFERENCES")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.setClassName(
                    "com.miui.screenrecorder",
                    "com.miui.screenrecorder.activity.ScreenRecorderSettingActivity2"
                )
            }
            7 -> {
                intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                intent.setData(Uri.parse("package:com.google.ar.lens"))
            }
            8 -> {
                intent = SearchUtils.createSettingsIntent(context)
                intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            else -> throw NoWhenBranchMatchedException()
        }
        // A null intent skips launching; a failed launch, such as a missing activity, is logged
        // instead of crashing.
        if (intent != null) {
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                Logger.e("BestMatchViewHolder", "handleSettingHolder Error: " + e.message)
            }
        }

        val queryText: String
        val controller = SearchContainerHolder.getSearchBarController()
        // Empty string when there is no search bar controller or its query is null.
        queryText = controller?.query ?: ""
        SearchItemDbManager.insertSearchCardForClick("BEST_MATCH", queryText)

        MultiServiceProvider.reportClick(
            "BEST_MATCH",
            settingItem.title,
            "",
            null,
            queryText,
            columnIndex.toString(),
            nextPosition.toString(),
            "9"
        )
    }

}
