/*
 * Copies a remote configuration snapshot into local search preferences and offers static helpers
 * for registering sources and reporting result clicks. The update pass first reads every key from
 * the RemoteConfig with a fallback default. It then compares each value with what the preference
 * store, or a SearchPrefs accessor, currently holds, and writes only the keys that differ; a few
 * are written on every pass. A debug log property can switch the whole pass off, and a
 * server-config flag read in the same pass decides whether the browser, device, script and
 * widget-vocabulary settings at the end are applied. The companion helpers do not depend on
 * update: one toggles a package in SearchableSourceRegistry, one copies per-source query options
 * into an AppLaunchTarget, and one emits a pair of click events built from shared session state.
 */
package app.search.config

import android.text.TextUtils
import android.util.Log
import report.AppReportHelper
import app.dispatch2.AppUtils
import app.finder.dispatch.SearchableSourceRegistry
import app.query.QueryTypeChecker
import app.screen.ScreenTracker
import app.search.config2.SearchPrefs
import app.search.config2.VocabularyConfig
import app.search.util.AppSearchUtils
import app.session.SearchState
import app.search.base.AppLaunchTarget
import app.state.SearchStateHolder
import app.tracking.InvalidQueryEvent
import app.tracking.ResultClickEvent
import app.tracking.SearchIntentTracker
import app.cache.base.InstallationIds
import app.vocabulary.sync.VocabularyRequestApi
import com.mi.appfinder.ui.config.remote.ConfigUpdater
import com.mi.appfinder.ui.config.remote.RemoteConfig
import com.mi.appfinder.ui.globalsearch.searchable.SearchableSourceManager
import java.util.TreeSet
import logging.Logger

/**
 * Receives remote configuration pushes through ConfigUpdater.update; kind is exposed to Java
 * callers as a public field through JvmField.
 */
class SearchRemoteConfig(@JvmField val kind: Int) : ConfigUpdater {

    /**
     * Runs in two phases: every remote value is read into a local first, then each is compared
     * with its stored copy and written only on change, so unchanged preferences are not rewritten
     * on each push. The preference helpers take the value before the key, as in putInt(value,
     * key), while putBoolean and putString take the key first.
     */
    override fun update(config: RemoteConfig) {
        // Setting the Android log level of the CLOSE_REMOTE_CONFIG tag to VERBOSE, for example
        // through a log.tag system property, makes update return at once and leaves every stored
        // preference as it was.
        if (Log.isLoggable("CLOSE_REMOTE_CONFIG", Log.VERBOSE)) {
            return
        }
        config.getString2(KEY_AD_CARDGAME, "")
        // Numeric keys are read as Long and narrowed with toInt. Each second argument is the
        // fallback used when the remote config has no value for that key, here 0 for the page
        // style.
        val int1 = config.getLong2(KEY_SEARCH_PAGE_STYLE, 0L).toInt()
        val boolean = config.getBoolean2(KEY_SEARCH_RESULT_WEB, SEARCH_RESULT_WEB_DEFAULT)
        val boolean2 = config.getBoolean2(KEY_SEARCH_ONLINE_RESULT, SEARCH_ONLINE_RESULT_DEFAULT)
        // The feed cache time falls back to 1440 when the key is absent. The same 1440 is the
        // default used when reading the stored copy, so a missing key on a fresh store produces no
        // write.
        val int2 = config.getLong2(KEY_FEED_CACHE_TIME, 1440L).toInt()
        val int4 = config.getLong2(KEY_FEED_FIRST_LOADING_NUMBER, 9L).toInt()
        val int5 = config.getLong2(KEY_HOT_KEYS_FIRST_LOADING_NUMBER, 10L).toInt()
        val string3 = config.getString2(KEY_SEARCHABLE_APPS_STATE, "")
        val string5 = config.getString2(KEY_IN_APP_SEARCH, "")
        val boolean4 = config.getBoolean2(KEY_BEST_MATCH_SWITCH, BEST_MATCH_SWITCH_DEFAULT)
        val int6 = config.getLong2(KEY_TARGET_SEARCH_RESULT_LIMIT_NUM, 10L).toInt()
        val int7 = config.getLong2(KEY_RESULT_PAGE_PERMISSION_STYLE, 3L).toInt()
        val boolean5 = config.getBoolean2(KEY_RELATED_SEARCH_SWITCH, true)
        val boolean6 = config.getBoolean2(KEY_TARGET_SEARCH_SWITCH, TARGET_SEARCH_SWITCH_DEFAULT)
        val string7 = config.getString2(KEY_WIDGET_CARD_SWITCH, "")
        val string8 = config.getString2(KEY_SERVICE_CARD_SWITCH, "")
        // BEST_MATCH_WAIT_TIME_DEFAULT is an Int, so it is widened to Long for the lookup and
        // narrowed back to Int afterwards.
        val int8 = config.getLong2(KEY_BEST_MATCH_WAIT_TIME, BEST_MATCH_WAIT_TIME_DEFAULT.toLong()).toInt()
        val int9 = config.getLong2(KEY_AI_ANSWER_SETTINGS_SWITCH, 0L).toInt()
        val int10 = config.getLong2(KEY_IMAGE_SEARCH_SETTINGS_SWITCH, 2L).toInt()
        val resultPageAiFunction = config.getLong2("result_page_ai_function", 0L).toInt()
        val networkSearchType = config.getLong2(KEY_NETWORK_SEARCH_TYPE, 2L).toInt()
        val int11 = config.getLong2(KEY_AI_ANSWER_SWITCH, 0L).toInt()
        val int12 = config.getLong2(KEY_AI_SEARCH_SWITCH, 0L).toInt()
        // The fallback is a JSON object literal that matches the default used when reading the
        // stored copy below, so an absent key causes no write on a fresh store.
        val string11 = config.getString2(KEY_AI_SEARCH_BANNER_TIME, "{\"dayTipAfterClose\":7, \"maxCloseCount\":3}")
        val int13 = config.getLong2(KEY_DATA_REPORT_PLATFORM, 1L).toInt()
        val int14 = config.getLong2(KEY_KEYBOARD_SEARCH_JUMP, 0L).toInt()
        val int15 =
            config.getLong2(KEY_SHOPPING_WAITING_TIME, 2).toInt()
        val int16 = config.getLong2(KEY_SHOPPING_NUMBER, 10).toInt()
        val int17 = config.getLong2(KEY_ICON_BACK_REFRESH, 0L).toInt()
        val int18 = config.getLong2(KEY_BACK_HOMEPAGE_REFRESH_TIME, 0L).toInt()
        val int19 = config.getLong2(KEY_NATIVE_BACK_REFRESH, 0L).toInt()
        val int20 = config.getLong2(KEY_CORRECTION_AND_ORDER_STRATEGY, 1).toInt()
        val int21 = config.getLong2(KEY_ABBREVIATION_STRATEGY, 1).toInt()
        val int22 = config.getLong2(KEY_CATEGORIES_APPLICATIONS, 1).toInt()
        val int23 = config.getLong2(KEY_ASSOCIATION_APPLICATION, 1).toInt()
        val int24 = config.getLong2("search_country_language_strategy", 1).toInt()
        val int25 = config.getLong2(KEY_SIMILARITY_THRESHOLD, 2).toInt()
        val int26 = config.getLong2(KEY_MULTIMODAL_INPUT_SWITCH, 2).toInt()
        val int27 = config.getLong2(KEY_AI_FUNCTION_ENTRANCE_DISPLAY_STYLE, 0).toInt()
        val int28 = config.getLong2(KEY_SOURCE_DISPLAY_NUMBER, 5).toInt()
        val int29 = config.getLong2(KEY_PICTURE_SEARCH_SWITCH, 0).toInt()
        val int30 =
            config.getLong2(KEY_KEYBOARD_CLOSE_BLANK, 0).toInt()
        val boolean7 =
            config.getBoolean2(KEY_SORT_SWITCH, RESULT_PAGE_PERMISSION_SORT_SWITCH_DEFAULT)
        val int31 = config.getLong2(KEY_SORT_STRATEGY, 1).toInt()
        val int32 = config.getLong2(BY_HOT_STRATEGY, 1).toInt()
        val int33 =
            config.getLong2(KEY_TAB_REFRESH_TIME, 60).toInt()
        val int34 = config.getLong2(KEY_SPOTIFY_SWITCH, 0).toInt()
        val int35 = config.getLong2(KEY_SEARCH_HINT_SWITCH, 0L).toInt()
        val int36 = config.getLong2(KEY_BOOKING_SWITCH, 0L).toInt()
        val int37 =
            config.getLong2(KEY_PICTURE_SEARCH_ENTRY_STYLE, 0).toInt()
        val string14 = config.getString2(KEY_SATISFACTION_SURVEY_LINK, "")
        val int38 =
            config.getLong2(KEY_AI_ANSWER_DETAILPAGE_WIDGET_SWITCH, 0).toInt()
        val int39 = config.getLong2(KEY_VOICE_INPUT_GUIDE_SWITCH, 2).toInt()
        val int40 =
            config.getLong2(KEY_KEYBOARD_AUTOCOMPLETE_SWITCH, KEYBOARD_AUTOCOMPLETE_SWITCH_DEFAULT.toLong())
                .toInt()
        val int41 = config.getLong2(KEY_SUGGESTION_LOGIC, 2).toInt()
        val int42 =
            config.getLong2(KEY_MULTI_INPUT_GUIDE_SWITCH, 2).toInt()
        val int43 =
            config.getLong2(KEY_AI_ANSWERSUGGESTION_SWITCH, 0).toInt()
        val int44 =
            config.getLong2(KEY_NAVIBAR_CLEAR_GUIDE_SWITCH, 2).toInt()
        val int45 = config.getLong2(KEY_AI_APP_PREDICT_SWITCH, 0L).toInt()
        val int46 = config.getLong2(KEY_INPUT_LOGIC, 0L).toInt()
        val int47 = config.getLong2(KEY_MULTIMODAL_LOGIC, 0).toInt()
        val int48 = config.getLong2(KEY_INPUT_SUGGESTION_CACHE_LOGIC, 0).toInt()
        val int49 = config.getLong2(KEY_LOCAL_RAG_SWITCH_KEY, 1L).toInt()
        val string16 = config.getString2(KEY_LOCAL_RAG_HOST_CONFIG_KEY, "")
        val int50 =
            config.getLong2(KEY_LOCAL_RAG_AICR_VERSION_KEY, 0).toInt().toLong()
        val boolean8 = config.getBoolean2(KEY_FINDER_JOB_ENABLE, false)
        val int51 = config.getLong2(KEY_GAME_ICON_ADS_COUNT, 10).toInt()
        val int52 = config.getLong2(KEY_GAME_ICON_ADS_POSITION, 1).toInt()
        val int53 =
            config.getLong2(KEY_AI_PIC_INPUT_MAXDIMENSION, 320).toInt()
        val int54 = config.getLong2(KEY_HOTNESS_RANKING_SWITCH, 0).toInt()
        val int55 = config.getLong2(KEY_GEMINI_CONFIG, 0).toInt()
        val boolean9 = config.getBoolean2(KEY_ENABLE_CACHE, false)
        val int56 = config.getLong2(KEY_PRE_LOAD_BEHAVIOR, 1).toInt()
        val int57 = config.getLong2(KEY_MERGE_TIMES, 3).toInt()
        val boolean10 = config.getBoolean2(KEY_DESKTOP_PRE_LOAD, false)
        val int58 = config.getLong2(KEY_SEARCH_JITTER, 200).toInt()
        val int59 = config.getLong2(KEY_SEADTEST_CODE, 0).toInt()
        val string17 = config.getString2(KEY_JS_ENGINE_CONFIG, "")
        val string18 = config.getString2(KEY_REMOTE_HOST_CONFIG, "")
        val int60 = config.getLong2(KEY_HOT_REQUEST_CYCLE, 1).toInt()
        val int61 =
            config.getLong2(KEY_INTENTION_REQUEST_CYCLE, 1).toInt()
        val boolean11 = config.getBoolean2(KEY_SERVER_CONFIG_SWITCH, false)
        val int62 = config.getLong2(KEY_SPREDOWNLOAD_POSITION, 5L).toInt()
        val boolean12 = config.getBoolean2(KEY_SPREDOWNLOAD_SC_SWITCH, false)
        val int66 = config.getLong2(KEY_SPREDOWNLOAD_ADLOAD, 5L).toInt()
        val int72 = config.getLong2(KEY_GAMETAB_MODE, 1L).toInt()
        val int73 = config.getLong2(
            KEY_TIKTOK_WORD_TITLE_STYLE, 3
        ).toInt()
        val int74 = config.getLong2(KEY_TIKTOK_USER_CONFIG, 0L).toInt()
        val boolean13 = config.getBoolean2(KEY_NEWSTAB_ADSSWITCH, false)
        val int75 = config.getLong2(KEY_NEWSTAB_AD_POSITION, 5L).toInt()
        val string19 = config.getString2(KEY_NEWSTAB_TABTITLE, "none")
        val string20 = config.getString2("firstBrowser", "")
        val string21 = config.getString2("secondBrowser", "")
        // The fallback for this flag comes from AppReportHelper.isHighEndPhone at call time rather
        // than from a constant. When the remote key is absent and the server-config flag is false,
        // the stored value therefore follows that check.
        val boolean14 =
            config.getBoolean2("highEndPhone", AppReportHelper.isHighEndPhone())
        // The remote number becomes a boolean by exact comparison: only 1 gives true, so 0, 2 or
        // -1 all give false.
        val boolean15 = config.getLong2("showGetApps", 0L) == 1L
        config.getString2("searchSugs", "")
        val sortScriptConfig = config.getString2("sortScriptConfig", "")
        val widgetConfig = config.getString2("widgetConfig", "")
        val gameTabSwitch = config.getLong2("s_game_tab_switch", 0L).toInt()
        val gameTabAds = config.getString2("s_game_tab_ads", "")
        val widgetServiceMatch = config.getLong2("widget_service_match", 60L).toInt()
        val searchHintRollTime = config.getLong2("search_hint_roll_time", 5L).toInt()
        val searchHintClickTime = config.getLong2("search_hint_click_time", 3L).toInt()
        val moreappsSortStrategy = config.getLong2("moreapps_sort_strategy", 1L).toInt()
        val adsCarouse = config.getLong2("s_ads_carouse", 0).toInt()
        val nativeAdscount = config.getLong2("s_native_ads_count", 1).toInt()
        val waittingTime = config.getLong2("s_waiting_time", 3).toInt()
        val shortcutIconAds = config.getLong2(KEY_SHORTCUT_ICON_ADS, 0).toInt()
        // The opacity arrives as a JSON string. Its fallback, KEY_BACKGROUND_OPACITY_DEFAULT,
        // parses to the same 40 and 60 that the parsing block below uses as defaults.
        val keyBackgroundOpacity = config.getString2(KEY_BACKGROUND_OPACITY, KEY_BACKGROUND_OPACITY_DEFAULT)
        val searchboxLocation = config.getString2(KEY_SEARCHBOX_LOCATION, "0")
        // Kept as Long, unlike most numeric values here, because it is compared with getLong and
        // stored with putLong.
        val searchAdRequestInterval = config.getLong2("s_search_adRequestInterval", 1000L)

        val prefs = SearchPrefs.prefs
        prefs.putString("pref_ad_card_game_list", "")

        // This comparison and several below go through SearchPrefs accessors instead of reading
        // sharedPreferences directly. The stored side of the check is therefore whatever those
        // accessors return, including any fallback they apply.
        if (int1 != SearchPrefs.searchPageStyle) {
            prefs.putInt(int1, "pref_search_page_style")
        }
        // The stored default true matches SEARCH_RESULT_WEB_DEFAULT, so an absent remote key
        // leaves a fresh store untouched.
        if (boolean != prefs.sharedPreferences.getBoolean("pref_show_search_result_web", true)) {
            prefs.putBoolean("pref_show_search_result_web", boolean)
        }
        // The remote fallback SEARCH_ONLINE_RESULT_DEFAULT is true while the stored default is
        // false. On a fresh store with no remote value the check is true != false, so true is
        // written.
        if (boolean2 != prefs.sharedPreferences.getBoolean("pref_request_online_result", false)) {
            prefs.putBoolean("pref_request_online_result", boolean2)
        }
        if (int2 != prefs.sharedPreferences.getInt("pref_feed_cache_time", 1440)) {
            prefs.putInt(int2, "pref_feed_cache_time")
        }
        if (int4 != prefs.sharedPreferences.getInt("pref_feed_first_loading_number", 9)) {
            prefs.putInt(int4, "pref_feed_first_loading_number")
        }
        if (int5 != prefs.sharedPreferences.getInt("pref_hot_keys_first_loading_number", 10)) {
            prefs.putInt(int5, "pref_hot_keys_first_loading_number")
        }
        // Empty remote strings are skipped, so an absent key never clears the stored
        // searchable-apps list. The JSON default in getString only matters when the store has no
        // entry yet.
        if (!TextUtils.isEmpty(string3)) {
            if (string3 != prefs.sharedPreferences.getString(
                    "searchable_apps_state",
                    "[{\"packageName\":\"com.miui.videoplayer\",\"switch\":1},{\"packageName\":\"com.xiaomi.glgm\",\"switch\":1}]"
                )
            ) {
                prefs.putString("searchable_apps_state", string3)
            }
        }

        // As with the apps state, an empty remote value is ignored, so in-app search settings can
        // be replaced remotely but not cleared.
        if (!TextUtils.isEmpty(string5)) {
            if (string5 != prefs.sharedPreferences.getString("in_app_search", "")) {
                prefs.putString("in_app_search", string5)
            }
        }

        if (boolean4 != SearchPrefs.isBestMatchSwitch()) {
            prefs.putBoolean("best_match_switch", boolean4)
        }
        if (int6 != SearchPrefs.getTargetSearchResultLimit()) {
            prefs.putInt(int6, "target_search_result_limit_num")
        }
        if (int7 != SearchPrefs.resultPagePermissionStyle) {
            prefs.putInt(int7, "result_page_permission_style")
        }

        if (boolean5 != prefs.sharedPreferences.getBoolean("related_search_switch", false)) {
            prefs.putBoolean("related_search_switch", boolean5)
        }
        // Only a false value is ever written for this key; a remote true leaves whatever is stored
        // in place.
        if (!boolean6) {
            prefs.putBoolean("target_search_switch", boolean6)
        }
        // The stored default 0 differs from the remote fallback 2, so an absent remote key on a
        // fresh store writes 2.
        if (networkSearchType != prefs.sharedPreferences.getInt("network_search_type", 0)) {
            prefs.putInt(networkSearchType, "network_search_type")
        }
        // -1 means the cached AI answer switch has not been loaded yet
        if (SearchPrefs.aiAnswerSwitchType == -1) {
            // Loads the persisted value into the in-memory field only on first use, so the
            // comparison below sees the stored value and not the -1 marker.
            SearchPrefs.aiAnswerSwitchType =
                prefs.sharedPreferences.getInt("ai_answer_switch_type", 0)
        }
        // Compared against the field filled just above. For example, with a stored 0 and a remote
        // 1, the check 1 != 0 writes 1 under ai_answer_switch_type.
        if (int11 != SearchPrefs.aiAnswerSwitchType) {
            prefs.putInt(int11, "ai_answer_switch_type")
        }
        // The remote value of KEY_AI_SEARCH_SWITCH is stored as nlp_search_switch. The stored
        // default 2 differs from the remote fallback 0, so an absent key on a fresh store writes
        // 0.
        if (int12 != prefs.sharedPreferences.getInt("nlp_search_switch", 2)) {
            prefs.putInt(int12, "nlp_search_switch")
        }
        // The remote fallback is the non-empty JSON literal, so this guard only skips a value that
        // was explicitly sent as empty.
        if (!TextUtils.isEmpty(string11)) {
            if (string11 != prefs.sharedPreferences.getString(
                    "ai_search_banner_time",
                    "{\"dayTipAfterClose\":7, \"maxCloseCount\":3}"
                )
            ) {
                prefs.putString("ai_search_banner_time", string11)
            }
        }
        // Empty values are skipped, so the widget card setting can be set or changed remotely but
        // not cleared to empty.
        if (!TextUtils.isEmpty(string7)) {
            if (string7 != prefs.sharedPreferences.getString("sp_remote_config_widget", "")) {
                prefs.putString("sp_remote_config_widget", string7)
            }
        }
        if (string8 !== prefs.sharedPreferences.getString("s_service_card_switch", "")) {
            prefs.putString("s_service_card_switch", string8)
        }

        if (int8 != SearchPrefs.getBestMatchWaitTime()) {
            prefs.putInt(int8, "best_match_wait_time")
        }
        if (int13 != prefs.sharedPreferences.getInt("data_report_platform", 1)) {
            prefs.putInt(int13, "data_report_platform")
        }

        // The stored default is 1 but the remote fallback is 0, so with no remote value a fresh
        // store gets 0 written.
        if (int14 != prefs.sharedPreferences.getInt("keyboard_search_jump", 1)) {
            prefs.putInt(int14, "keyboard_search_jump")
        }
        if (int15 != prefs.sharedPreferences.getInt("shopping_waiting_time", 2)) {
            prefs.putInt(int15, "shopping_waiting_time")
        }
        if (int16 != prefs.sharedPreferences.getInt("s_shopping_num", 10)) {
            prefs.putInt(int16, "s_shopping_num")
        }

        if (int17 != SearchPrefs.getIconBackRefresh()) {
            prefs.putInt(int17, "icon_back_refresh")
        }
        if (int18 != prefs.sharedPreferences.getInt("back_homepage_refresh_time", 0)) {
            prefs.putInt(int18, "back_homepage_refresh_time")
        }
        if (int19 != prefs.sharedPreferences.getInt("native_back_refresh", 0)) {
            prefs.putInt(int19, "native_back_refresh")
        }
        if (int20 != prefs.sharedPreferences.getInt("correction_and_order_strategy", 1)) {
            prefs.putInt(int20, "correction_and_order_strategy")
        }

        if (int21 != prefs.sharedPreferences.getInt("abbreviation_strategy", 1)) {
            prefs.putInt(int21, "abbreviation_strategy")
        }
        if (int22 != prefs.sharedPreferences.getInt("categories_applications", 1)) {
            prefs.putInt(int22, "categories_applications")
        }
        if (int23 != prefs.sharedPreferences.getInt("association_application", 1)) {
            prefs.putInt(int23, "association_application")
        }

        if (int25 != prefs.sharedPreferences.getInt("similarity_threshold", 2)) {
            prefs.putInt(int25, "similarity_threshold")
        }

        if (int26 != prefs.sharedPreferences.getInt("multimodal_input_switch", 2)) {
            prefs.putInt(int26, "multimodal_input_switch")
        }

        if (int27 != prefs.sharedPreferences.getInt("ai_function_entry_style", 0)) {
            prefs.putInt(int27, "ai_function_entry_style")
        }

        if (int28 != prefs.sharedPreferences.getInt("source_display_number", 5)) {
            prefs.putInt(int28, "source_display_number")
        }

        if (int29 != prefs.sharedPreferences.getInt("picture_search_switch", 0)) {
            prefs.putInt(int29, "picture_search_switch")
        }
        if (int30 != prefs.sharedPreferences.getInt("keyboard_close_blank", 0)) {
            prefs.putInt(int30, "keyboard_close_blank")
        }

        // Compared through SearchPrefs.isPersonalizedSortSwitchOn and written under the same
        // string that KEY_SORT_SWITCH holds.
        if (boolean7 != SearchPrefs.isPersonalizedSortSwitchOn()) {
            prefs.putBoolean("personalized_sort_switch_new", boolean7)
        }
        // int32 comes from BY_HOT_STRATEGY and int31 from KEY_SORT_STRATEGY. They go to separate
        // keys, so the order of these two writes has no effect.
        if (int32 != prefs.sharedPreferences.getInt("hot_strategy", 1)) {
            prefs.putInt(int32, "hot_strategy")
        }

        if (int31 != prefs.sharedPreferences.getInt("sort_strategy", 1)) {
            prefs.putInt(int31, "sort_strategy")
        }

        if (int33 != prefs.sharedPreferences.getInt("tab_refresh_time", 60)) {
            prefs.putInt(int33, "tab_refresh_time")
        }
        if (int34 != prefs.sharedPreferences.getInt("spotify_search_switch", 0)) {
            prefs.putInt(int34, "spotify_search_switch")
        }

        if (int36 != prefs.sharedPreferences.getInt("booking_search_switch", 0)) {
            prefs.putInt(int36, "booking_search_switch")
        }

        if (int37 != prefs.sharedPreferences.getInt("picture_search_entry_style", 0)) {
            // The write uses the KEY_PICTURE_SEARCH_ENTRY_STYLE constant, which holds the same
            // string as the literal read on the line above.
            prefs.putInt(int37, KEY_PICTURE_SEARCH_ENTRY_STYLE)
        }

        // Empty links are ignored, so once the remote link is removed the last stored link stays
        // in place.
        if (!TextUtils.isEmpty(string14)) {
            if (string14 != SearchPrefs.getSatisfactionSurveyLink()) {
                prefs.putString("satisfaction_survey_link", string14)
            }
        }

        // Both the remote fallback and the stored default are 2 here, so an absent key causes no
        // write on a fresh store.
        if (int39 != prefs.sharedPreferences.getInt("voice_input_switch", 2)) {
            prefs.putInt(int39, "voice_input_switch")
        }

        // The remote fallback 0 differs from the stored default 2, so an absent key on a fresh
        // store writes 0.
        if (int38 != prefs.sharedPreferences.getInt("ai_answer_widget_switch", 2)) {
            prefs.putInt(int38, "ai_answer_widget_switch")
        }

        if (int40 != SearchPrefs.getKeyboardAutocompleteSwitch()) {
            prefs.putInt(int40, "keyboard_autocomplete_switch")
        }

        if (int41 != prefs.sharedPreferences.getInt("input_suggestion_logic", 2)) {
            prefs.putInt(int41, "input_suggestion_logic")
        }

        if (int42 != prefs.sharedPreferences.getInt("multi_input_guide_switch", 2)) {
            prefs.putInt(int42, "multi_input_guide_switch")
        }

        if (int43 != prefs.sharedPreferences.getInt("ai_answer_sug_switch", 0)) {
            prefs.putInt(int43, "ai_answer_sug_switch")
        }

        if (int44 != prefs.sharedPreferences.getInt("result_follow_guide_switch", 2)) {
            prefs.putInt(int44, "result_follow_guide_switch")
        }

        if (int45 != prefs.sharedPreferences.getInt("ai_app_predict_switch", 0)) {
            prefs.putInt(int45, "ai_app_predict_switch")
        }

        if (int46 != prefs.sharedPreferences.getInt("text_strategy", 0)) {
            prefs.putInt(int46, "text_strategy")
        }

        if (int47 != prefs.sharedPreferences.getInt("multimodal_strategy", 0)) {
            prefs.putInt(int47, "multimodal_strategy")
        }

        if (int48 != prefs.sharedPreferences.getInt("input_suggestion_cache_logic", 0)) {
            prefs.putInt(int48, "input_suggestion_cache_logic")
        }

        if (int49 != SearchPrefs.getLocalRagSwitch()) {
            prefs.putInt(int49, "local_rag_switch")
        }
        // Written without a comparison, so on each pass an empty remote value overwrites any
        // stored host config with an empty string.
        prefs.putString("local_rag_host_config", string16)

        // int50 is a Long here, so it is compared with getLong and stored with putLong.
        if (int50 != prefs.sharedPreferences.getLong("local_rag_aicr_version", 0L)) {
            prefs.putLong(int50, "local_rag_aicr_version")
        }

        if (int35 != SearchPrefs.getSearchHintSwitch()) {
            prefs.putInt(int35, "s_search_hint_switch")
        }
        if (int9 != prefs.sharedPreferences.getInt("sp_ai_answer_settings_switch", 0)) {
            prefs.putInt(int9, "sp_ai_answer_settings_switch")
        }
        if (int10 != prefs.sharedPreferences.getInt("sp_image_search_settings_switch", 2)) {
            prefs.putInt(int10, "sp_image_search_settings_switch")
        }
        // The remote key result_page_ai_function has no constant in the companion object. Its
        // value lands in sp_ai_answer_function_scene.
        if (resultPageAiFunction != prefs.sharedPreferences.getInt("sp_ai_answer_function_scene", 0)) {
            prefs.putInt(resultPageAiFunction, "sp_ai_answer_function_scene")
        }

        // Read remotely through KEY_FINDER_JOB_ENABLE but stored under the different local name
        // k_remote_config_job_enable.
        if (boolean8 != prefs.sharedPreferences.getBoolean("k_remote_config_job_enable", false)) {
            prefs.putBoolean("k_remote_config_job_enable", boolean8)
        }

        // The remote key s_game_iconads_count maps to the local key rc_tab_game_icon_ads_count;
        // the position value below follows the same renaming.
        if (int51 != prefs.sharedPreferences.getInt("rc_tab_game_icon_ads_count", 10)) {
            prefs.putInt(int51, "rc_tab_game_icon_ads_count")
        }

        if (int52 != prefs.sharedPreferences.getInt("rc_tab_game_icon_ads_position", 1)) {
            prefs.putInt(int52, "rc_tab_game_icon_ads_position")
        }

        if (int53 != prefs.sharedPreferences.getInt("ai_pic_input_max_dimension", 320)) {
            prefs.putInt(int53, "ai_pic_input_max_dimension")
        }

        if (int54 != prefs.sharedPreferences.getInt("hot_switch", 0)) {
            prefs.putInt(int54, "hot_switch")
        }

        if (int55 != prefs.sharedPreferences.getInt("gemini_config", 0)) {
            prefs.putInt(int55, "gemini_config")
        }

        if (boolean9 != prefs.sharedPreferences.getBoolean("enable_cache", false)) {
            prefs.putBoolean("enable_cache", boolean9)
        }

        if (int56 != prefs.sharedPreferences.getInt("s_pre_load_behavior", 1)) {
            prefs.putInt(int56, "s_pre_load_behavior")
        }

        if (int57 != prefs.sharedPreferences.getInt("s_merge_times", 3)) {
            prefs.putInt(int57, "s_merge_times")
        }

        if (boolean10 != prefs.sharedPreferences.getBoolean("s_desktop_Pre_load", false)) {
            prefs.putBoolean("s_desktop_Pre_load", boolean10)
        }

        if (int58 != prefs.sharedPreferences.getInt("search_jitter", 200)) {
            prefs.putInt(int58, "search_jitter")
        }

        if (int59 != prefs.sharedPreferences.getInt("SEadtestcode", 0)) {
            prefs.putInt(int59, "SEadtestcode")
        }

        // This value and the remote host config on the next write are also stored on every pass
        // without a comparison, empty strings included.
        prefs.putString("js_engine_config", string17)

        prefs.putString("remote_host_config", string18)

        // The stored default 0 differs from the remote fallback 1, so a fresh store with no remote
        // key gets 1. The intention cycle below behaves the same way.
        if (int60 != prefs.sharedPreferences.getInt("hot_request_cycle", 0)) {
            prefs.putInt(int60, "hot_request_cycle")
        }

        if (int61 != prefs.sharedPreferences.getInt("intention_request_cycle", 0)) {
            prefs.putInt(int61, "intention_request_cycle")
        }

        // Stored as global_search_server_config_switch. The same local value also decides, at the
        // end of update, whether the browser and device block runs.
        if (boolean11 != prefs.sharedPreferences.getBoolean("global_search_server_config_switch", false)) {
            prefs.putBoolean("global_search_server_config_switch", boolean11)
        }
        if (int62 != prefs.sharedPreferences.getInt("Spredownload_position", 5)) {
            prefs.putInt(int62, "Spredownload_position")
        }
        if (boolean12 != SearchPrefs.isSpreDownloadScSwitchOn()) {
            prefs.putBoolean("Spredownload_sc_switch", boolean12)
        }
        if (int66 != SearchPrefs.getSpreDownloadAdLoad()) {
            prefs.putInt(int66, "Spredownload_adload")
        }

        if (int72 != prefs.sharedPreferences.getInt("gametab_mode", 1)) {
            prefs.putInt(int72, "gametab_mode")
        }

        if (int73 != SearchPrefs.getTiktokWordStyle()) {
            prefs.putInt(int73, "tiktok_word_style")
        }

        // A change in this user-config value also resets the ever-shown flag to false, so the
        // shown state starts over after every change.
        if (int74 != SearchPrefs.getTiktokUserConfig()) {
            prefs.putInt(int74, "tiktok_user_config")
            prefs.putBoolean("tiktok_ever_shown", false)
        }

        if (boolean13 != prefs.sharedPreferences.getBoolean("s_newstab_ads", false)) {
            prefs.putBoolean("s_newstab_ads", boolean13)
        }
        if (int75 != prefs.sharedPreferences.getInt("s_newstab_adposition", 5)) {
            prefs.putInt(int75, "s_newstab_adposition")
        }
        // The fallback "none" is non-empty, so an absent key passes the empty check. Because the
        // stored default is also "none", a fresh store sees no change.
        if (!TextUtils.isEmpty(string19)) {
            if (string19 != prefs.sharedPreferences.getString("s_newstab_tabtitle", "none")) {
                prefs.putString("s_newstab_tabtitle", string19)
            }
        }

        if (gameTabSwitch != SearchPrefs.getGameTabSwitch()) {
            prefs.putInt(gameTabSwitch, "s_game_tab_switch")
        }
        if (gameTabAds !== prefs.sharedPreferences.getString("s_game_tab_ads", "")) {
            prefs.putString("s_game_tab_ads", gameTabAds)
        }

        if (widgetServiceMatch != prefs.sharedPreferences.getInt("widget_service_match", 60)) {
            prefs.putInt(widgetServiceMatch, "widget_service_match")
        }

        if (searchHintRollTime != prefs.sharedPreferences.getInt("search_hint_roll_time", 5)) {
            prefs.putInt(searchHintRollTime, "search_hint_roll_time")
        }

        if (searchHintClickTime != prefs.sharedPreferences.getInt("search_hint_click_time", 3)) {
            prefs.putInt(searchHintClickTime, "search_hint_click_time")
        }

        if (moreappsSortStrategy != SearchPrefs.getMoreAppsSortStrategy()) {
            prefs.putInt(moreappsSortStrategy, "moreapps_sort_strategy")
        }

        if (adsCarouse != prefs.sharedPreferences.getInt("s_ads_carouse", 0)) {
            prefs.putInt(adsCarouse, "s_ads_carouse")
        }

        if (nativeAdscount != prefs.sharedPreferences.getInt("s_native_ads_count", 1)) {
            prefs.putInt(nativeAdscount, "s_native_ads_count")
        }

        if (waittingTime != prefs.sharedPreferences.getInt("s_waiting_time", 3)) {
            prefs.putInt(waittingTime, "s_waiting_time")
        }

        if (shortcutIconAds != prefs.sharedPreferences.getInt("shortcut_iconads", 0)) {
            prefs.putInt(shortcutIconAds, "shortcut_iconads")
        }
        // Compared through AppSearchUtils but written to VocabularyConfig.vocabularyConfigPrefs, a
        // store separate from prefs.
        if (int24 != AppSearchUtils.getSearchCountryLanguageStrategy()) {
            VocabularyConfig.vocabularyConfigPrefs.putInt(int24, "search_country_language_strategy")
        }
        // Opacity values arrive as JSON and are stored as "light,dark"
        var band = 40
        var darkBand = 60
        // When parsing throws, the defaults stay. Because band is assigned before dark is read,
        // {"light":50} gives band 50, then fails on the missing dark field and keeps darkBand 60,
        // producing "50,60".
        try {
            val jsonObject = AppSearchUtils.parseJson(keyBackgroundOpacity.trim()).asJsonObject
            band = jsonObject.get("light").asInt
            darkBand = jsonObject.get("dark").asInt
            // Range checks are applied per field. For example, {"light":120,"dark":30} becomes
            // band 40 and darkBand 30, stored as "40,30".
            if (band < 0 || band > 100) {
                band = 40
            }
            if (darkBand < 0 || darkBand > 100) {
                darkBand = 60
            }
        } catch (e2: Exception) {
            // Any parse error, missing field or non-numeric value lands here and is only logged.
            // The pass continues with whatever band values were set before the failure.
            Logger.w("GlobalSearchRemoteConfig", "checkHyperMaterialForSearchActivityViewParent:" + e2)
        }
        // Stored as "light,dark", for example "40,60" for the default. It is compared with that
        // same default, so a default config on a fresh store writes nothing.
        val opacityValue: String = band.toString() + "," + darkBand.toString()
        if (opacityValue != prefs.sharedPreferences.getString("background_opacity", "40,60")) {
            prefs.putString("background_opacity", opacityValue)
        }
        // Compared through SearchPrefs.getSearchboxLocation. The remote fallback is the string
        // "0", not a number.
        if (searchboxLocation != SearchPrefs.getSearchboxLocation()) {
            prefs.putString("searchbox_location", searchboxLocation)
        }

        // The Long comparison uses a stored default of 1000, matching the remote fallback, so an
        // absent key on a fresh store writes nothing.
        if (searchAdRequestInterval != prefs.sharedPreferences.getLong("s_search_adRequestInterval", 1000L)) {
            prefs.putLong(searchAdRequestInterval, "s_search_adRequestInterval")
        }

        // This block runs only when the server-config switch read in this pass is false. When the
        // switch is true, the two browser prefs, the device flag, the getapps flag, the sort
        // script and the widget vocabulary are left as they were.
        if (!boolean11) {
            // Empty browser names are skipped, so a browser preference can be changed remotely but
            // not cleared.
            if (!TextUtils.isEmpty(string20)) {
                if (string20 != prefs.sharedPreferences.getString("pref_first_browser", "")) {
                    prefs.putString("pref_first_browser", string20)
                }
            }
            if (!TextUtils.isEmpty(string21)) {
                if (string21 != prefs.sharedPreferences.getString("pref_second_browser", "")) {
                    prefs.putString("pref_second_browser", string21)
                }
            }

            // Stored under pref_is_pep_device and compared through SearchPrefs.isPepDevice.
            if (boolean14 != SearchPrefs.isPepDevice()) {
                prefs.putBoolean("pref_is_pep_device", boolean14)
            }
            if (boolean15 != prefs.sharedPreferences.getBoolean("pref_show_getapps", false)) {
                prefs.putBoolean("pref_show_getapps", boolean15)
            }

            if (!TextUtils.isEmpty(sortScriptConfig)) {
                // Called with the raw remote string whenever it is non-empty, on every pass the
                // flag allows, whether or not it changed since the last push.
                AppUtils.updateJsConfig(sortScriptConfig)
            }

            if (!TextUtils.isEmpty(widgetConfig)) {
                // Like the script update, widget vocabulary loading runs on every allowed pass
                // with a non-empty config, with no change check.
                VocabularyRequestApi.loadWidgetVocabulary(widgetConfig)
            }
        }
    }

    /**
     * Holds the remote key names read by update. Where a key differs from the local preference
     * name, the mapping is made inside update, so changing a constant changes only the remote
     * lookup and not the stored key.
     */
    companion object {
        const val KEY_INTENTION_REQUEST_CYCLE = "intention_request_cycle"

        const val KEY_SHORTCUT_ICON_ADS = "shortcut_iconads"

        const val KEY_JS_ENGINE_CONFIG = "js_engine_config"

        const val KEY_HOT_REQUEST_CYCLE = "hot_request_cycle"

        const val KEY_REMOTE_HOST_CONFIG = "remote_host_config"

        /**
         * Read remotely as server_config_switch but stored as global_search_server_config_switch.
         * Its value gates the final block of update.
         */
        const val KEY_SERVER_CONFIG_SWITCH = "server_config_switch"

        const val KEY_SEADTEST_CODE = "SEadtestcode"

        const val KEY_SEARCH_JITTER = "search_jitter"

        const val KEY_DESKTOP_PRE_LOAD = "s_desktop_Pre_load"

        const val KEY_MERGE_TIMES = "s_merge_times"

        const val KEY_PRE_LOAD_BEHAVIOR = "s_pre_load_behavior"

        const val KEY_ENABLE_CACHE = "enable_cache"

        const val KEY_GEMINI_CONFIG = "gemini_config"

        const val KEY_HOTNESS_RANKING_SWITCH = "hot_switch"

        const val KEY_AI_PIC_INPUT_MAXDIMENSION = "ai_pic_input_max_dimension"

        const val KEY_GAME_ICON_ADS_COUNT = "s_game_iconads_count"

        const val KEY_GAME_ICON_ADS_POSITION = "s_game_iconads_position"

        const val KEY_FINDER_JOB_ENABLE = "finder_job_enable"

        const val KEY_LOCAL_RAG_SWITCH_KEY = "local_rag_switch"

        const val KEY_LOCAL_RAG_HOST_CONFIG_KEY = "local_rag_host_config"

        const val KEY_LOCAL_RAG_AICR_VERSION_KEY = "local_rag_aicr_version"

        const val KEY_INPUT_SUGGESTION_CACHE_LOGIC = "input_suggestion_cache_logic"

        const val KEY_MULTIMODAL_LOGIC = "multimodal_strategy"

        const val KEY_INPUT_LOGIC = "text_strategy"

        const val KEY_AI_APP_PREDICT_SWITCH = "ai_app_predict_switch"

        const val KEY_NAVIBAR_CLEAR_GUIDE_SWITCH = "result_follow_guide_switch"

        const val KEY_AI_ANSWERSUGGESTION_SWITCH = "ai_answer_sug_switch"

        const val KEY_MULTI_INPUT_GUIDE_SWITCH = "multi_input_guide_switch"

        const val KEY_SUGGESTION_LOGIC = "input_suggestion_logic"

        const val KEY_KEYBOARD_AUTOCOMPLETE_SWITCH = "keyboard_autocomplete_switch"
        /**
         * An Int, widened to Long when passed as the remote fallback for the autocomplete switch.
         */
        const val KEYBOARD_AUTOCOMPLETE_SWITCH_DEFAULT = 0

        const val KEY_VOICE_INPUT_GUIDE_SWITCH = "voice_input_switch"

        const val KEY_AI_ANSWER_DETAILPAGE_WIDGET_SWITCH = "ai_answer_widget_switch"

        const val KEY_SATISFACTION_SURVEY_LINK = "satisfaction_survey_link"

        const val KEY_PICTURE_SEARCH_ENTRY_STYLE = "picture_search_entry_style"

        const val KEY_BOOKING_SWITCH = "booking_search_switch"

        const val KEY_SEARCH_HINT_SWITCH = "s_search_hint_switch"

        const val KEY_SPOTIFY_SWITCH = "spotify_search_switch"

        const val KEY_TAB_REFRESH_TIME = "tab_refresh_time"

        const val BY_HOT_STRATEGY = "hot_strategy"

        const val KEY_SORT_STRATEGY = "sort_strategy"

        const val KEY_SORT_SWITCH = "personalized_sort_switch_new"
        const val RESULT_PAGE_PERMISSION_SORT_SWITCH_DEFAULT = false

        const val KEY_KEYBOARD_CLOSE_BLANK = "keyboard_close_blank"
        const val KEY_PICTURE_SEARCH_SWITCH = "picture_search_switch"

        const val KEY_SOURCE_DISPLAY_NUMBER = "source_display_number"

        const val KEY_AI_FUNCTION_ENTRANCE_DISPLAY_STYLE =
            "ai_function_entry_style"

        const val KEY_SIMILARITY_THRESHOLD = "similarity_threshold"

        const val KEY_MULTIMODAL_INPUT_SWITCH = "multimodal_input_switch"

        const val KEY_ASSOCIATION_APPLICATION = "association_application"

        const val KEY_CATEGORIES_APPLICATIONS = "categories_applications"

        const val  KEY_ABBREVIATION_STRATEGY = "abbreviation_strategy"

        const val KEY_CORRECTION_AND_ORDER_STRATEGY = "correction_and_order_strategy"

        const val KEY_NATIVE_BACK_REFRESH = "native_back_refresh"

        const val KEY_BACK_HOMEPAGE_REFRESH_TIME = "back_homepage_refresh_time"

        const val KEY_ICON_BACK_REFRESH = "icon_back_refresh"

        const val KEY_SHOPPING_WAITING_TIME = "shopping_waiting_time"

        const val KEY_KEYBOARD_SEARCH_JUMP = "keyboard_search_jump"

        const val KEY_DATA_REPORT_PLATFORM = "data_report_platform"

        const val KEY_AI_SEARCH_BANNER_TIME = "ai_search_banner_time"

        /**
         * The value of this key is stored locally as nlp_search_switch.
         */
        const val KEY_AI_SEARCH_SWITCH = "ai_search_switch"

        /**
         * Stored as ai_answer_switch_type and compared against SearchPrefs.aiAnswerSwitchType.
         */
        const val KEY_AI_ANSWER_SWITCH = "ai_answer_switch"

        const val KEY_NETWORK_SEARCH_TYPE = "network_search_type"

        /**
         * Stored locally with an sp_ prefix, as sp_image_search_settings_switch; the settings
         * switch on the next key follows the same pattern.
         */
        const val KEY_IMAGE_SEARCH_SETTINGS_SWITCH = "image_search_settings_switch"

        const val KEY_AI_ANSWER_SETTINGS_SWITCH = "ai_answer_settings_switch"

        const val KEY_RELATED_SEARCH_SWITCH = "related_search_switch"
        const val KEY_RESULT_PAGE_PERMISSION_STYLE = "result_page_permission_style"
        const val KEY_TARGET_SEARCH_RESULT_LIMIT_NUM = "target_search_result_limit_num"
        const val KEY_BEST_MATCH_SWITCH = "best_match_switch"

        const val BEST_MATCH_SWITCH_DEFAULT = false

        /**
         * Not const, so it is a property rather than a compile-time constant. It serves as the
         * remote fallback for the best-match wait time.
         */
        val BEST_MATCH_WAIT_TIME_DEFAULT = 100
        const val KEY_BEST_MATCH_WAIT_TIME = "best_match_wait_time"

        const val KEY_IN_APP_SEARCH = "in_app_search"
        const val KEY_SEARCHABLE_APPS_STATE = "searchable_apps_state"
        const val KEY_AD_CARDGAME = "s_ad_card_game"

        const val KEY_SEARCH_PAGE_STYLE = "search_page_style"

        const val KEY_SEARCH_RESULT_WEB = "s_search_result_web"
        const val SEARCH_RESULT_WEB_DEFAULT = true

        const val KEY_SEARCH_ONLINE_RESULT = "s_search_online_result"
        const val SEARCH_ONLINE_RESULT_DEFAULT = true

        /**
         * The remote key is cache_time, while the local copy lives under pref_feed_cache_time.
         */
        const val KEY_FEED_CACHE_TIME = "cache_time"

        const val KEY_FEED_FIRST_LOADING_NUMBER = "feed_first_loading_number"

        const val KEY_HOT_KEYS_FIRST_LOADING_NUMBER = "hot_keys_first_loading_number"

        const val KEY_WIDGET_CARD_SWITCH = "s_widget_card_switch"
        const val KEY_SERVICE_CARD_SWITCH = "s_service_card_switch"

        const val KEY_SHOPPING_NUMBER = "s_shopping_num"

        const val KEY_BACKGROUND_OPACITY = "background_opacity"
        /**
         * update parses this JSON shape into a "light,dark" string before storing it, with each
         * field clamped to 0..100 by falling back.
         */
        const val KEY_BACKGROUND_OPACITY_DEFAULT = "{\"light\": 40, \"dark\": 60}"
        const val KEY_SEARCHBOX_LOCATION = "searchbox_location"

        const val KEY_NEWSTAB_ADSSWITCH = "s_newstab_ads"
        const val KEY_NEWSTAB_AD_POSITION = "s_newstab_adposition"

        const val KEY_NEWSTAB_TABTITLE = "s_newstab_tabtitle"

        const val KEY_TIKTOK_USER_CONFIG = "tiktok_user_config"

        const val KEY_TIKTOK_WORD_TITLE_STYLE = "tiktok_word_style"

        const val KEY_GAMETAB_MODE = "gametab_mode"

        const val KEY_SPREDOWNLOAD_POSITION = "Spredownload_position"

        const val KEY_SPREDOWNLOAD_SC_SWITCH = "Spredownload_sc_switch"

        const val KEY_SPREDOWNLOAD_ADLOAD = "Spredownload_adload"

        private const val FIREBASE_LOG_TAG = "FirebaseCrashlytics"

        /**
         * Paired with a false default, and update only ever writes false under this key.
         */
        const val KEY_TARGET_SEARCH_SWITCH = "target_search_switch"
        const val TARGET_SEARCH_SWITCH_DEFAULT = false

        /**
         * Registers the package with the given flag, then reads its searchability back from the
         * registry and returns that value. The result therefore reflects the registry's state
         * rather than echoing enable, and the log line prints the read-back value.
         */
        @JvmStatic
        fun enableSource(packageName: String, enable: Boolean): Boolean {
            SearchableSourceRegistry.registerPackage(packageName, enable)
            val enabled = SearchableSourceRegistry.isSearchable(packageName)
            Logger.i("SearchableSourceConfig", "enableSource packageName: $packageName enable: $enabled")
            return enabled
        }

        /**
         * Copies SearchableSourceRegistry.sortedConfigs into a new TreeSet while holding that
         * collection's monitor, then searches the copy without the lock. The AppLaunchTarget is
         * changed only when a matching config forces remote settings.
         */
        @JvmStatic
        fun applySourceConfig(pkgAct: String, options: AppLaunchTarget) {
            val lock = SearchableSourceRegistry.sortedConfigs
            val snapshot: TreeSet<SearchableSourceManager.AppConfig> = synchronized(lock) {
                TreeSet(lock)
            }
            // Takes the first config in the copy's iteration order whose packageName equals
            // pkgAct. If several match, only that first one is used.
            val found = snapshot.firstOrNull { it.packageName == pkgAct }
            if (found != null) {
                // Configs without isForceRemoteConfig are ignored, and options is then left
                // unchanged.
                val config = if (found.isForceRemoteConfig) found else null
                if (config != null) {
                    Logger.i(
                        "SearchableSourceConfig",
                        "onSourceAdd :" + pkgAct + " useRemote: " + config.isForceRemoteConfig +
                            " queryAfterZeroResults: " + config.queryAfterZeroResults + " queryThreshold: " +
                            config.queryThreshold
                    )
                    // rank encodes queryAfterZeroResults as 1 or 0, and index takes queryThreshold
                    // as it is. For example, queryAfterZeroResults true with threshold 3 gives
                    // rank 1 and index 3.
                    options.rank = if (config.queryAfterZeroResults) 1 else 0
                    options.index = config.queryThreshold
                }
            }
        }

        /**
         * Emits two events for one click: result_page_content_click, and
         * invalid_query_ads_click_2, which carries the same fields plus query_type and omits
         * package_name. TextUtils.isEmpty treats null and "" alike, so the !! on shortcutId and
         * intent only runs on non-empty values.
         */
        @JvmStatic
        fun reportContentClick(
            card: String,
            content: String,
            packageName: String? = "",
            intent: String? = "",
            shortcutId: String? = "",
            itemOrder: Int,
            cardOrder: Int
        ) {
            val event = ResultClickEvent("result_page_content_click")
            event.putString("location_card", card)
            // A null package name is sent as an empty string. Only this first event carries
            // package_name.
            event.putString("package_name", packageName ?: "")
            // The query field comes from ResultClickEvent.query, not from the search state read
            // further down; that state only decides query_type.
            event.putString("query", ResultClickEvent.query)
            event.putString("content", content)
            if (!TextUtils.isEmpty(shortcutId)) {
                event.putString("shortcut_id", shortcutId!!)
            }
            if (!TextUtils.isEmpty(intent)) {
                event.putString("intent", intent!!)
            }
            event.putString("search_session_id", InstallationIds.getSearchSessionId(false))
            event.putString("search_intent_id", SearchIntentTracker.searchIntentId)
            // The three order values go into params as Int values rather than through putString.
            event.params["click_item_order"] = itemOrder
            event.params["click_card_order"] = cardOrder
            event.params["click_screen_order"] = ScreenTracker.screenOrder
            event.putString("search_country_language_strategy", AppSearchUtils.getSearchCountryLanguageStrategy().toString())
            event.putString("source", SearchState.source)
            // The more-apps sort strategy is attached only when the card is exactly "more_app".
            if (TextUtils.equals("more_app", card)) {
                event.putString("moreapps_sort_strategy", SearchPrefs.getMoreAppsSortStrategy().toString())
            }
            // The first event is tracked before the current state is looked up or the second event
            // is built.
            event.track()
            val sequence = InvalidQueryEvent.sequence
            var query = ""
            // A null state or a null state query leaves query as the empty string before the type
            // check.
            val state = SearchStateHolder.current()
            if (state != null) {
                val stateQuery = state.query
                if (stateQuery != null) {
                    query = stateQuery
                }
            }
            // query_type is 2 when QueryTypeChecker flags the query as special, otherwise 1.
            val queryType = if (QueryTypeChecker.isSpecialQuery(query)) 2 else 1
            val adsEvent = InvalidQueryEvent("invalid_query_ads_click_2")
            adsEvent.putString("location_card", card)
            adsEvent.putString("query", ResultClickEvent.query)
            adsEvent.putString("content", content)
            if (!TextUtils.isEmpty(shortcutId)) {
                adsEvent.putString("shortcut_id", shortcutId!!)
            }
            if (!TextUtils.isEmpty(intent)) {
                adsEvent.putString("intent", intent!!)
            }
            adsEvent.putString("search_session_id", InstallationIds.getSearchSessionId(false))
            adsEvent.putString("search_intent_id", SearchIntentTracker.searchIntentId)
            adsEvent.params["click_item_order"] = itemOrder
            adsEvent.params["click_card_order"] = cardOrder
            adsEvent.params["click_screen_order"] = ScreenTracker.screenOrder
            adsEvent.putString("search_country_language_strategy", AppSearchUtils.getSearchCountryLanguageStrategy().toString())
            // query_type appears only on this second event; the first event has no such field.
            adsEvent.params["query_type"] = queryType
            adsEvent.putString("source", SearchState.source)
            // As in the first event, the more-apps strategy is added only for the "more_app" card,
            // and it is read from SearchPrefs again at this point.
            if (TextUtils.equals("more_app", card)) {
                adsEvent.putString("moreapps_sort_strategy", SearchPrefs.getMoreAppsSortStrategy().toString())
            }
            adsEvent.track()
        }
    }
}
