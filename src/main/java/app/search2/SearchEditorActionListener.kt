/*
 * Handles the keyboard's search key by picking one of several paths and logging which one ran.
 * With an empty query and a usable carousel hint, the hint becomes the query, its card aim is
 * pinned to the top score, and its click time is stored in a pruned map saved under
 * block_hint_json. With an empty query and no usable hint, the keyboard just hides. With text, a
 * shown completion opens its entity; otherwise the keyboard search mode picks between AI answer,
 * web search and hiding the keyboard. trackStr and trackReason feed one keyboard_search_click
 * event at the end, which is skipped when trackStr is "0".
 */
package app.search2

import app.cache.base.BResultPageClickEvent
import app.cache.base.SearchSourceEddy
import app.cache.base.SearchHintJumpEvent
import app.cache.base.KeyboardSearchClickEvent
import app.finder3.AppFinderHelper
import app.search.config2.SearchPrefs
import app.search.score.SearchScoreManager
import app.util7.AppUtils
import app.search.config.SearchRemoteConfig
import com.mi.appfinder.ui.globalsearch.SearchContainerView
import com.mi.appfinder.ui.globalsearch.searchBar.hint.HintBlockManager
import com.mi.appfinder.ui.globalsearch.searchBar.hint.HintManager
import logging.Logger
import android.content.Context
import android.text.TextUtils
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import java.util.Locale

class SearchEditorActionListener(@JvmField val controller: SearchBarController, @JvmField val container: SearchContainerView) : TextView.OnEditorActionListener {
    /**
     * Only the search action (IME_ACTION_SEARCH) is handled. Other actions return false so
     * default handling still runs, and every search action is consumed with true.
     */
    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        var trackStr: String
        var trackReason: String
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false
        }
        val query = controller.query
        if (TextUtils.isEmpty(query)) {
            val hintEnabled = HintManager.isHintEnabled()
            // A hint counts only when hints are enabled, its text is non-empty and it differs from
            // HintManager.defaultHintText.
            val hintQuery = if (hintEnabled) controller.searchBar.carouselHint.inputHintText.hint.toString() else ""
            if (hintEnabled && !TextUtils.isEmpty(hintQuery) && !TextUtils.equals(hintQuery, HintManager.defaultHintText)) {
                // Track hint click
                if (hintQuery.isNotEmpty()) {
                    // Keys are trimmed and lower-cased, so the same hint in different case shares
                    // one entry.
                    val clickKey = hintQuery.trim().lowercase(Locale.ROOT)
                    val clickTimes = HintBlockManager.lastClickTimes
                    clickTimes[clickKey] = System.currentTimeMillis()
                    val now = System.currentTimeMillis()
                    // Drop click records older than the expiry window
                    val iterator = clickTimes.entries.iterator()
                    while (iterator.hasNext()) {
                        // Each submission prunes every record older than clickIntervalMillis; for
                        // example, with an interval of 1000 ms, a record from 1500 ms ago is
                        // removed and one from 500 ms ago is kept.
                        if (now > iterator.next().value + HintBlockManager.clickIntervalMillis) {
                            iterator.remove()
                        }
                    }
                    val clickJson = HintBlockManager.gsonHolder.value.toJson(clickTimes)
                    SearchPrefs.getPrefs().putString("block_hint_json", clickJson)
                }
                // Use the hint directly without showing completion box
                var aimName: String? = null
                // Only a hint whose backgroundWord exactly equals the shown hint supplies the aim
                // and the query.
                val hintItem = HintManager.getInstance().hints.toList()
                    .firstOrNull { !it.backgroundWord.isNullOrEmpty() && it.backgroundWord == hintQuery }
                // A non-empty type pins that aim with Double.MAX_VALUE and stores it in pinnedAim,
                // so afterTextChanged can reset it to 0.0 once the user edits away from the hint.
                if (hintItem != null && !TextUtils.isEmpty(hintItem.type)) {
                    aimName = hintItem.type
                    SearchBarController.pinnedAim = aimName!!
                    Logger.info("SearchBarController", "handleHintComplete: pinning card with aim: $aimName for hint: $hintQuery")
                    SearchScoreManager.presetFirstScores[aimName] = Double.MAX_VALUE
                }
                val finalText = if (hintItem != null) hintItem.query else hintQuery
                try {
                    // Text after the first colon becomes the query, so "Weather: rain" gives
                    // "rain"; text without a colon is used whole, and without a hint item the
                    // shown hint text is used.
                    if (finalText!!.contains(":")) {
                        val i = finalText.indexOf(":")
                        controller.query = if (i != -1) finalText.substring(i + 1).trim { it <= ' ' } else hintQuery
                    } else {
                        controller.query = finalText
                    }
                } catch (e: java.lang.Exception) {
                    controller.query = finalText
                    Logger.w("SearchBarController", "completeEditText parse string error", e)
                }
                // setQueryText runs afterTextChanged and its search, then hides the keyboard; only
                // after that is the source set to "2".
                controller.setQueryText(controller.query)
                SearchBarController.setSearchHintSource("2")
                // Find the aim of the first hint whose background word contains the query
                var hintAimName: String? = null
                val jumpQuery = controller.query
                val hints = HintManager.getInstance().hints
                // Unlike the exact match above, this search uses containment, so the logged aim
                // can come from another hint whose word contains the query.
                if (!hints.isEmpty() && !jumpQuery.isNullOrEmpty()) {
                    for (hint in hints) {
                        val backgroundWord = hint.backgroundWord
                        if (backgroundWord == null || !backgroundWord.contains(jumpQuery)) {
                            continue
                        }
                        hintAimName = hint.type
                        break
                    }
                }
                if (hintAimName != null) {
                    val searchHintClickYmlFile = SearchHintJumpEvent("search_hint_jump")
                    searchHintClickYmlFile.putParam("app_name", hintAimName)
                    val experId = SearchPrefs.getHintExperId()
                    searchHintClickYmlFile.putParam("exper_id", experId)
                    searchHintClickYmlFile.updateOnMainThread()
                }
                trackStr = "1"
                trackReason = "2"
            } else {
                // No query and no usable hint: the keyboard hides and is logged as jump "1".
                controller.hideInputMethod()
                controller.trackKeyboardJump("1")
                trackReason = "1"
                trackStr = "1"
            }
        } else {
            val useCompletion = SearchPrefs.getKeyboardAutocompleteSwitch() == 2
            trackReason = "3"
            // The completion's entity opens only when mode 2 is on, a label is eligible and an
            // entity is selected; otherwise the search-mode pref decides.
            if (!useCompletion || !controller.suggestionShown || controller.selectedEntity == null) {
                // A non-numeric mode string makes parseInt throw NumberFormatException, which is
                // not caught here.
                val keyboardSearchMode = java.lang.Integer.parseInt(SearchPrefs.getKeyboardSearchMode())
                // Mode 1 opens the AI answer, 2 runs a web search for the query and 3 hides the
                // keyboard; any other mode sets both codes to "0", so no click event is sent.
                when (keyboardSearchMode) {
                    1 -> {
                        container.onAiAnswerClick(view)
                        trackStr = "2"
                    }
                    2 -> {
                        AppUtils.openWebSearch(controller.input.context.applicationContext, controller.query.orEmpty())
                        controller.trackKeyboardJump("2")
                        trackReason = "4"
                        trackStr = "2"
                    }
                    3 -> {
                        controller.hideInputMethod()
                        controller.trackKeyboardJump("1")
                        trackReason = "1"
                        trackStr = "2"
                    }
                    else -> {
                        trackStr = "0"
                        trackReason = trackStr
                    }
                }
            } else {
                val context: Context? = controller.input.context
                // Without a context the entity isn't opened, but the jump and click are still
                // logged.
                if (context != null) {
                    controller.selectedEntity?.open(context)
                }
                controller.trackKeyboardJump("3")
                val sourceId = BResultPageClickEvent.sourceId
                AppFinderHelper.logSearchClick("search_autocomplete", SearchBarController.hintSource)
                val lastValue = SearchSourceEddy.lastValue
                // selectedEntity is read again for the title and package name, so it must still be
                // non-null after open.
                SearchRemoteConfig.reportContentClick(
                    "search_autocomplete",
                    controller.selectedEntity!!.title.toString(),
                    controller.selectedEntity!!.packageName,
                    "",
                    "",
                    1,
                    1
                )
                trackReason = "5"
                trackStr = "2"
            }
            val width = BResultPageClickEvent.sourceId
            // Every typed search logs a keyboard_search click with the current hint source,
            // whichever branch ran.
            AppFinderHelper.logSearchClick("keyboard_search", SearchBarController.hintSource)
        }
        // Only from codes "1" and "2" produce the click event.
        if (TextUtils.equals(trackStr, "1") || TextUtils.equals(trackStr, "2")) {
            val tracker = KeyboardSearchClickEvent("keyboard_search_click")
            tracker.putParam("from", trackStr)
            tracker.putParam("jump_action", trackReason)
            tracker.updateOnMainThread()
        }
        return true
    }
}
