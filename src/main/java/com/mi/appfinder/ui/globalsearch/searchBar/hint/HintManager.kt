/*
 * Picks the keyword hint shown in the search bar. nextHint checks two switches, fills the shared
 * hints list on demand through updateHints, then walks the list from currentIndex and skips words
 * that are not yet due again, falling back to defaultHint. updateHints first reloads click times
 * through HintBlockManager, then reads the stored JSON list and keeps only entries whose type
 * resolves to a CardCategory or SearchFrom name and whose source switch and install state allow
 * it. getHintsViaSP also sets the companion flag isHintSupported, which isHintEnabled reads.
 */
package com.mi.appfinder.ui.globalsearch.searchBar.hint

import android.content.SharedPreferences
import android.text.TextUtils
import app.adapter.extras.AppHelper
import app.card.CardCategory
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.mi.appfinder.ui.globalsearch.searchBar.hint.bean.HintServerConfig
import app.finder.startup.AppContext
import app.finder5.FinderHolder
import logging.Logger
import app.search.config2.SearchPrefs
import source.SearchFrom
import source.SearchableSourceConfig
import app.util2.CommonUtils
import java.util.Optional
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keyword Hint manager.
 */
internal class HintManager {

    /**
     * Copy-on-write list, so readers can iterate while updateHints clears and refills it;
     * currentIndex is the cursor into it and persists between calls.
     */
    val hints = CopyOnWriteArrayList<HintServerConfig>()
    var currentIndex = 0

    // 连续跳过的提示计数
    private var skipCount = 0

    /**
     * Determines the next hint to display.
     * @return the next [HintServerConfig] to display.
     */
    fun nextHint(): HintServerConfig {
        // Unless both this switch and the config value below pass, the default hint is returned
        // without touching the list or either counter.
        if (!SearchPrefs.getSwitch("search_hint_is_open_or_not", true)) {
            Logger.debug(TAG, "hint switch is off")
            return defaultHint
        }

        // Only the value 2 enables hints; isHintEnabled uses the same test.
        if (SearchPrefs.getSearchHintSwitch() != 2) {
            Logger.debug(TAG, "hint config is off")
            return defaultHint
        }

        // The list is filled lazily and re-read on every call while it stays empty, for example
        // when nothing stored survives filtering.
        if (hints.isEmpty() && SearchPrefs.getSwitch("search_hint_is_open_or_not", true)) {
            updateHints()
        }

        if (hints.isEmpty()) {
            skipCount = 0
            return defaultHint
        }
        // Reaching hints.size means every entry was tried in this round and none is due. With 3
        // hints all clicked inside the interval, three recursive calls skip them and the fourth
        // returns the default, which ends the recursion.
        if (skipCount == hints.size) {
            skipCount = 0
            return defaultHint
        }

        // 重置索引
        if (currentIndex >= hints.size) {
            // Wraps the cursor so a round of skipping continues from the first entry.
            currentIndex = 0
        }

        val candidate = hints[currentIndex]
        // Each blocked candidate advances the cursor and adds one skip before recursing, so the
        // recursion depth is bounded by hints.size.
        if (!HintBlockManager.isDueForShow(candidate.backgroundWord)) {
            // 当前提示未满足展示周期，递归轮询下一个
            currentIndex += 1
            skipCount += 1
            return nextHint()
        }

        // A shown hint ends the skip streak; currentIndex is not advanced, so the same entry is
        // returned until isDueForShow rejects it.
        skipCount = 0
        return hints[currentIndex];
    }

    /**
     * Reads the hints stored in SP; null when nothing usable is stored.
     */
    private fun getHintsViaSP(): List<HintServerConfig>? {
        val json = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getString("pref_sc_search_hints", "")
        if (TextUtils.isEmpty(json)) {
            Logger.debug(TAG, "getHintsViaSP: returned for hint is empty.")
            return null
        }
        // A stored "[]" is treated differently from nothing stored: it marks hints unsupported,
        // which makes isHintEnabled false.
        if (TextUtils.equals(json, "[]")) {
            isHintSupported = false
            Logger.debug(TAG, "getHintsViaSP: returned for hint is unsupported.")
            return null
        }
        return try {
            val type = object : TypeToken<List<HintServerConfig>>() {}.type
            // Only JsonSyntaxException is caught; a null result from Gson is passed on as null.
            val list: List<HintServerConfig>? = Gson().fromJson(json, type)
            isHintSupported = true
            Logger.debug(TAG, "getHintsViaSP: hints: $list\n json: $json")
            list
        } catch (e: JsonSyntaxException) {
            Logger.w(TAG, "getHintsViaSP parse JSON error", e)
            null
        }
    }

    /**
     * Updates the hint list based on app installation status and configurations.
     */
    private fun updateHints() {
        // Click times are reloaded first so the due check below sees the persisted clicks, with
        // expired entries already dropped.
        HintBlockManager.restoreFromSP()
        getHintsViaSP().let {
            Logger.debug(TAG, "updateHints getFromSP all hints = $hints")
            // On a null or empty read the current hints are kept, because the clear only runs
            // after this check.
            if (it.isNullOrEmpty()) {
                Logger.debug(TAG, "updateHints: returned for localHints is empty.")
                return@let
            }

            hints.clear()
            for (hint in it) {
                // Entries without a background word or query are dropped; the background word is
                // also the key for click blocking.
                if (hint.backgroundWord.isNullOrEmpty() || hint.query.isNullOrEmpty() || hint.backgroundWord.isEmpty() || hint.query.isEmpty()) {
                    continue
                }

                if (hint.type == null || hint.packageName == null) {
                    continue
                }

                // Recently clicked words are filtered here at load time as well as again in
                // nextHint.
                if (!HintBlockManager.isDueForShow(hint.backgroundWord)) {
                    continue
                }

                // type is tried first as a CardCategory name and then as a SearchFrom name; optOf
                // turns an unknown name into an empty Optional. A name present in both enums would
                // run both branches.
                optOf { CardCategory.valueOf(hint.type!!) }
                    .ifPresent { cardCategory: CardCategory ->
                        when (cardCategory) {
                            CardCategory.ApplicationSuggestion -> {
                                if (SearchPrefs.getSwitch("app_is_open_or_not", true)) {
                                    addHintIfMatched(hint, cardCategory.name)
                                }
                            }

                            CardCategory.SettingItem -> {
                                if (SearchPrefs.getSwitch("switch_toggles", true)) {
                                    addHintIfMatched(hint, cardCategory.name)
                                }
                            }

                            // Operation hints are never added.
                            CardCategory.Operation -> {
                            }

                            CardCategory.Shortcut -> {
                                if (SearchPrefs.getSwitch(
                                        "shortcuts_is_open_or_ont",
                                        true
                                    )
                                ) {
                                    addHintIfMatched(hint, cardCategory.name)
                                }
                            }

                            // RecommendInstall skips addHintIfMatched: the hint is kept only while
                            // its package is not installed, the reverse of the install test there.
                            CardCategory.RecommendInstall -> {
                                if (SearchPrefs.getSwitch(
                                        "search_online_apps_open_or_not",
                                        true
                                    ) && !CommonUtils.isPackageInstalled(
                                        AppContext.context, hint.packageName
                                    )
                                ) {
                                    hints.add(hint)
                                }
                            }

                            else -> addHintIfMatched(hint, cardCategory.name);
                        }
                    }

                optOf { SearchFrom.valueOf(hint.type!!) }.ifPresent { searchFrom: SearchFrom ->
                    when (searchFrom) {
                        SearchFrom.CONTROL_CENTER -> {
                            if (SearchPrefs.getSwitch("switch_widget", true)) {
                                addHintIfMatched(hint, searchFrom.name)
                            }
                        }

                        SearchFrom.BOOKING -> {
                            if (SearchPrefs.getSwitch("booking_is_open_or_not", true)) {
                                addHintIfMatched(hint, searchFrom.name)
                            }
                        }

                        SearchFrom.SPOTIFY -> {
                            if (SearchPrefs.getSwitch("spotify_is_open_or_not", true)) {
                                addHintIfMatched(hint, searchFrom.name)
                            }
                        }

                        SearchFrom.SETTING -> {
                            if (SearchPrefs.getSwitch("setting_is_open_or_not", true)) {
                                addHintIfMatched(hint, searchFrom.name)
                            }
                        }

                        else -> when (searchFrom.ordinal) {
                            // external app sources, gated by the app's own searchable-source switch
                            6, 8, 14, 15, 16 -> {
                                // These sources also need the package's own searchable-source
                                // setting enabled.
                                if (SearchableSourceConfig.hasExternalAppSettingEnabled(hint.packageName)) {
                                    addHintIfMatched(hint, searchFrom.name)
                                }
                            }

                            else -> addHintIfMatched(hint, searchFrom.name)
                        }
                    }
                }
            }

            Logger.debug(TAG, "updateHints after filter = $hints")
        }
    }

    /**
     * 若命中 [type]，则添加到 hints 集合
     */
    private fun addHintIfMatched(
        hint: HintServerConfig,
        type: String,
    ) {
        // Callers have already ensured type is non-null.
        if (hint.type.isEmpty()) {
            return
        }
        // A resolvable app name counts as installed; only an empty name falls back to
        // isPackageInstalled.
        val isInstalled = if (TextUtils.isEmpty(
                AppHelper.getAppName(FinderHolder.instance.context, hint.packageName)
            )
        ) {
            CommonUtils.isPackageInstalled(AppContext.context, hint.packageName)
        } else {
            true
        }

        // Case-insensitive match against the enum name, so a type "shortcut" matches Shortcut.
        val typeMatched = hint.type.equals(type, ignoreCase = true)
        if (typeMatched && isInstalled) {
            hints.add(hint)
        } else {
            Logger.debug(
                TAG,
                "filter $hint, " + "because hint.type.equalsIgnoreCase(aim) = ${
                    hint.type.equals(type, ignoreCase = true)
                }, isInstalled = $isInstalled"
            )
        }
    }

    companion object {
        private const val TAG = "HintManager"

        @Volatile
        private var instance: HintManager? = null

        /**
         * Read once when the companion is initialised; the stored value is in seconds, so the
         * default 5 becomes 5000 ms.
         */
        val hintRollIntervalMillis: Int =
            (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("search_hint_roll_time", 5) * 1000

        val hintSet = HashSet<String>()

        // false once the server returned an empty hint list
        var isHintSupported = true

        val defaultHintText: String
            get() = AppContext.context.getString(2131951862)

        /**
         * A new config with type "default" is built on each read, with its text taken from a
         * string resource.
         */
        val defaultHint: HintServerConfig
            get() = HintServerConfig("default", defaultHintText, "", "", "")

        fun getInstance(): HintManager {
            if (instance == null) {
                synchronized(HintManager::class.java) {
                    if (instance == null) {
                        instance = HintManager()
                    }
                }
            }
            return instance!!
        }

        fun isHintEnabled(): Boolean = isHintSupported && SearchPrefs.getSearchHintSwitch() == 2
    }

}

/** Looks up an enum constant, yielding empty for an unknown or missing name. */
private inline fun <T : Any> optOf(block: () -> T): Optional<T> =
    try {
        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
        // a null one; both become empty.
        Optional.of(block())
    } catch (e: IllegalArgumentException) {
        Optional.empty()
    } catch (e: NullPointerException) {
        Optional.empty()
    }
