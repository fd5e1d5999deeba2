package app.fenvevik

import android.view.MotionEvent
import androidx.preference.CheckBoxPreference
import androidx.preference.PreferenceFragmentCompat
import app.camera.compat.CompatHelper
import app.quicksettings.QuickSettingsManager
import app.search.TransformLiveData
import app.search.config2.SearchPrefs
import app.search7.SettingType
import com.mi.appfinder.ui.globalsearch.searchPage.DirectedBranchSearchResultPage
import com.mi.appfinder.ui.globalsearch.searchPage.SearchResultPage
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.CategoryItem
import com.mi.appfinder.ui.globalsearch.zeroPage.game.SubChannelTabView
import history.HistoryPanel

/**
 * One function object for several call sites: `kind` selects the type of `target` and what a call
 * does with its argument. A target or argument of the wrong type throws ClassCastException.
 */
class DispatchingFunction(val target: Any, val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            2 -> {
                // A new value of the current source goes through the transform to the observers.
                @Suppress("UNCHECKED_CAST")
                val liveData = target as TransformLiveData<Any?, Any?>
                liveData.value = liveData.transform.apply(value)
            }
            3 -> {
                // A touch going down anywhere on the results closes the keyboard.
                val controller = (target as DirectedBranchSearchResultPage).searchBarController
                if ((value as MotionEvent).action == MotionEvent.ACTION_DOWN && controller != null && controller.isImeVisible()) {
                    controller.hideInputMethod()
                }
            }
            4 -> {
                val controller = (target as SearchResultPage).searchBarController
                if ((value as MotionEvent).action == MotionEvent.ACTION_DOWN && controller.isImeVisible()) {
                    controller.hideInputMethod()
                }
            }
            5 -> ((target as CompatHelper).source as QuickSettingsManager)
                .notifyStateChanged(SettingType.HOTSPOT, value as Boolean)
            6 -> (target as QuickSettingsManager).notifyStateChanged(SettingType.HOTSPOT, value as Boolean)
            // The confirm dialog's buttons (ButtonClickListener) store the answer; kind 17 adds nothing.
            15 -> {
                // The settings switch turns on only when the user grants the permission.
                val granted = value as Boolean
                if (granted) {
                    SearchPrefs.putSwitch("local_rag_setting_switch", true)
                }
                (target as PreferenceFragmentCompat)
                    .findPreference<CheckBoxPreference>("search_settings_ai_rag")?.isChecked = granted
            }
            22 -> (target as SubChannelTabView).updateSelection(value as CategoryItem, true)
            23 -> {
                // Any page change leaves the history's edit mode.
                val panel = target as HistoryPanel
                if (panel.editMode) {
                    panel.exitEditMode()
                }
            }
        }
    }
}
