/*
 * Builds the search home settings screen from a preference XML resource, fills each switch and
 * drop-down from SearchPrefs and device checks, and writes user changes back. onCreatePreferences
 * must run first. It looks up every preference by key into nullable fields, decides which ones are
 * visible, sets checked states and drop-down entries, and registers this fragment as the click and
 * change listener last. Clicks then reach onPreferenceClick, which opens other screens, a deep
 * link or a loading dialog. Changes reach onPreferenceChange, which maps each preference key to
 * its storage key in SearchPrefs. onResume refreshes hot news visibility, and onDestroy clears
 * dialogs that AppSearchUtils holds statically.
 */
package app.search.settings

import app.cache.base.SSetCloseClickEvent
import app.delegate.BasePreferenceFragment
import app.search.util.AppSearchUtils
import app.search.util.CommonUtils
import app.fenvevik.DispatchingFunction
import app.search.ImageUtils
import app.news.NewsChannelManager
import app.capability.NlpManager
import app.search.config2.SearchPrefs
import app.probe.TaskProbeC
import report.AppReportHelper
import starter.ActivityStarter
import app.util7.SystemUiUtils
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import com.mi.appfinder.ui.globalsearch.settings.OtherSettingsActivity
import com.mi.appfinder.ui.globalsearch.settings.RedDotPreference
import androidx.preference.DropDownPreference

/**
 * The fragment is its own click and change listener, so one onPreferenceClick and one
 * onPreferenceChange tell the preferences apart by key.
 */
class SearchSettingsHomeFragment : BasePreferenceFragment(), Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * 搜索历史
     */
    private var searchHistoryPref: CheckBoxPreference? = null

    /**
     * 搜索提示
     */
    private var searchHintPref: CheckBoxPreference? = null

    /**
     * 快捷方式
     */
    private var shortcutsPref: CheckBoxPreference? = null

    /**
     * 推荐应用
     */
    private var recommendAppsPref: CheckBoxPreference? = null

    /**
     * Ai检索
     */
    private var aiRagPref: CheckBoxPreference? = null

    /**
     * Ai回答
     */
    private var aiAnswerPref: CheckBoxPreference? = null

    /**
     * 检索内容
     */
    private var searchContentPref: Preference? = null

    /**
     * 以图搜图
     */
    private var imageSearchPref: CheckBoxPreference? = null

    /**
     * 用户反馈
     */
    private var feedbackPref: Preference? = null

    /**
     * 键盘搜索
     */
    private var keyboardModePref: DropDownPreference? = null

    /**
     * 关于
     */
    private var aboutPref: Preference? = null

    /**
     * 热点资讯
     */
    private var hotNewsPref: Preference? = null

    /**
     * 全局搜索开关
     */
    private var globalSearchSwitchPref: Preference? = null

    /**
     * 用户调查
     */
    private var userSurveyPref: RedDotPreference? = null

    /**
     * 首页搜索框位置
     */
    private var searchBoxLocationPref: DropDownPreference? = null

    /**
     * Every field below stays null if its key is missing from the inflated resource, which is why
     * each later use is null-guarded.
     */
    override fun onCreatePreferences(str: String?) {
        setPreferencesFromResource(2132148229, str)
        searchHistoryPref = findPreference("home_search_history")
        searchHintPref = findPreference("home_search_hint")
        shortcutsPref = findPreference("home_shortcuts")
        recommendAppsPref = findPreference("home_recommend_apps")
        this.aiRagPref =
            findPreference("search_settings_ai_rag") as CheckBoxPreference?
        this.aiAnswerPref = findPreference("ai_switch_ai_answer")
        this.imageSearchPref = findPreference("ai_switch_image_search")
        this.keyboardModePref = findPreference("dropdown_keyboard_settings")
        this.hotNewsPref = findPreference("hot_news")
        this.searchContentPref = findPreference("search_content")
        this.feedbackPref = findPreference("home_other_feedback")
        this.globalSearchSwitchPref = findPreference("global_search_switch")
        if (this.globalSearchSwitchPref != null) {
            val incremental = Build.VERSION.INCREMENTAL
            // The global search switch is hidden whenever the build's incremental version string
            // contains "OS3", and shown otherwise.
            this.globalSearchSwitchPref!!.isVisible = !incremental.contains("OS3")
        }
        this.aboutPref = findPreference("home_other_about")
        this.userSurveyPref = findPreference("home_other_user_survey")
        this.searchBoxLocationPref = findPreference("real_searchbox_location")
        // The hint switch shows only when both "hint_config_got" is true and the hint switch value
        // is exactly 2; for example a switch value of 1 hides it even after the config arrives.
        if (searchHintPref != null) {
            val showHint =
                (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getBoolean("hint_config_got", false) &&
                        SearchPrefs.getSearchHintSwitch() == 2

            searchHintPref!!.isVisible = showHint

        }
        // Shortcuts and recommended apps are mutually exclusive: a supported device shows
        // recommended apps and hides shortcuts, and any other device does the reverse.
        if (shortcutsPref != null) {
            shortcutsPref!!.isVisible = !AppReportHelper.isSupportedDevice
        }
        if (recommendAppsPref != null) {
            recommendAppsPref!!.isVisible = AppReportHelper.isSupportedDevice
        }
        // A null or empty channel list hides the hot news entry, so it never opens a screen with
        // no channels.
        if (this.hotNewsPref != null) {
            val channels = NewsChannelManager.getVisibleChannels()
            this.hotNewsPref!!.isVisible = if (channels ==
                null || channels.isEmpty()
            ) false else true
        }
        // The red dot shows only when a survey link exists and the stored flag is still true
        // (default true for a fresh install); every branch calls refreshRedDot so the view matches
        // the flag.
        val hasSurveyLink = SearchPrefs.getSatisfactionSurveyLink().isNotEmpty()
        if (hasSurveyLink) {
            val booleanVal = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences)
                .getBoolean("show_user_survey_red_dot", true)
            if (booleanVal) {
                this.userSurveyPref?.showRedDot = true
                this.userSurveyPref?.refreshRedDot()
            } else {
                this.userSurveyPref?.showRedDot = false
                this.userSurveyPref?.refreshRedDot()
            }

        } else {
            this.userSurveyPref?.showRedDot = false
            this.userSurveyPref?.refreshRedDot()
        }
        // Without a survey link the survey entry is hidden entirely, since a click on it would
        // have no link to open.
        this.userSurveyPref?.isVisible = hasSurveyLink
        // Local retrieval needs all three conditions: the remote switch value equals 2, the NLP
        // service is enabled and its version check passes.
        this.aiRagPref?.isVisible = SearchPrefs.getLocalRagSwitch() == 2 && NlpManager.instance.isEnabled()
                && NlpManager.instance.isAicrVersionSatisfied()
        this.aiAnswerPref?.isVisible = SearchPrefs.isAiAnswerFunctionEnabled()
        this.imageSearchPref?.isVisible = SearchPrefs.isPictureSearchEnabled()
        val aiCategory =
            findPreference("category_ai_service") as PreferenceCategory?
        if (aiCategory != null) {
            // The AI category hides itself when none of its three children is visible, so no empty
            // header is left on screen.
            aiCategory.isVisible = aiRagPref?.isVisible == true || aiAnswerPref?.isVisible == true ||
                    imageSearchPref?.isVisible == true
        }

        // Defaults differ by switch: history starts off, while the hint switch starts on when
        // nothing is stored yet.
        searchHistoryPref?.run {
            isChecked = (SearchPrefs.getSwitch(
                "search_history_is_open_or_not_1",
                false
            ))

        }
        searchHintPref?.run {
            isChecked = (SearchPrefs.getSwitch(
                "search_hint_is_open_or_not",
                true
            ))

        }
        shortcutsPref?.run {
            isChecked = ((SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getBoolean(
                "shortcuts_is_open_or_ont",
                false
            ))

        }
        recommendAppsPref?.run {
            isChecked = (SearchPrefs.isHomeRecommendAppsOpen())

        }
        // The retrieval box shows checked only if the permission is already granted and the stored
        // setting (default true) is on; without permission it always starts unchecked.
        this.aiRagPref?.run {
            isChecked =
                SearchPrefs.isLocalRagPermissionOn() && SearchPrefs.getSwitch(
                    "local_rag_setting_switch",
                    true
                )
        }
        this.aiAnswerPref?.run {
            isChecked = (SearchPrefs.isAiAnswerSwitchOn())

        }
        this.imageSearchPref?.run {
            isChecked = SearchPrefs.isImageSearchSwitchOn()

        }
        // Entries and values are built in parallel so index i of one matches index i of the other.
        // With AI enabled the lists have three items with values "1", "2", "3"; without AI they
        // have two items with values "2", "3".
        val isAIEnabled = SearchPrefs.isAiAnswerFunctionEnabled()
        val nameList: MutableList<CharSequence> = ArrayList()
        if (isAIEnabled) {
            nameList.add(getString(2131952613))
        }
        nameList.add(getString(2131952615))
        nameList.add(getString(2131952614))
        val sPref =
            nameList.toTypedArray<CharSequence>()
        val valueList: MutableList<CharSequence> = ArrayList()
        if (isAIEnabled) {
            valueList.add("1")
        }
        valueList.add("2")
        valueList.add("3")
        val sPrefValue =
            valueList.toTypedArray<CharSequence>()
        // The stored keyboard mode is applied after the entries, so the drop-down can match it
        // against the values just set.
        keyboardModePref?.apply {
            entries = (sPref)
            entryValues = (sPrefValue)
            value = (SearchPrefs.getKeyboardSearchMode())

        }
        // The search box location drop-down always has two fixed options, stored as "1" and "2".
        val list: MutableList<CharSequence> = ArrayList()
        list.add(getString(2131952617))
        list.add(getString(2131952616))
        val entrys =

            list.toTypedArray<CharSequence>()
        val list2: MutableList<CharSequence> = ArrayList()
        list2.add("1")
        list2.add("2")
        val values =

            list2.toTypedArray<CharSequence>()
        this.searchBoxLocationPref?.apply {
            this.entries = entrys
            entryValues = values
            value = SearchPrefs.getRealSearchboxLocation()

        }
        // Listeners are attached last, so the checked states and values set above do not trigger
        // onPreferenceChange.
        hotNewsPref?.onPreferenceClickListener = this
        searchContentPref?.onPreferenceClickListener = this
        feedbackPref?.onPreferenceClickListener = this
        aboutPref?.onPreferenceClickListener = this
        globalSearchSwitchPref?.onPreferenceClickListener = this
        searchHistoryPref?.onPreferenceChangeListener = this
        searchHintPref?.onPreferenceChangeListener = this
        shortcutsPref?.onPreferenceChangeListener = this
        recommendAppsPref?.onPreferenceChangeListener = this
        this.userSurveyPref?.onPreferenceClickListener = this
        this.aiRagPref?.onPreferenceChangeListener = this
        this.aiAnswerPref?.onPreferenceChangeListener = this
        this.imageSearchPref?.onPreferenceChangeListener = this
        this.keyboardModePref?.onPreferenceChangeListener = this
        this.searchBoxLocationPref?.onPreferenceChangeListener = this
    }

    /**
     * The dialogs live in static fields of AppSearchUtils; dismissing them and setting the fields
     * to null stops them outliving this fragment's window.
     */
    override fun onDestroy() {
        super.onDestroy()
        AppSearchUtils.dialog?.dismiss()
        AppSearchUtils.dialog = null
        AppSearchUtils.alertDialog?.dismiss()
        AppSearchUtils.alertDialog = null
    }

    /**
     * Hot news visibility is checked again here, so a change to the visible channels made while
     * the fragment was paused shows when the user returns.
     */
    override fun onResume() {
        super.onResume()
        val channels = NewsChannelManager.getVisibleChannels()
        if (this.hotNewsPref != null) {
            hotNewsPref?.isVisible = if (channels ==
                null || channels.isEmpty()
            ) false else true

        }
    }

    /**
     * When the root view sits in a FrameLayout, its bottom margin equals the system navigation bar
     * height, so the list is not drawn under that bar.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        val layoutParams = view.layoutParams
        var identifier = 0
        val frameParams =
            if (layoutParams is FrameLayout.LayoutParams) layoutParams else null
        if (frameParams != null) {
            // 底部留出导航栏高度
            val system = context!!.resources
            // getIdentifier returns 0 when the platform dimension is absent; the margin then stays
            // 0.
            val navBarHeightId = system.getIdentifier("navigation_bar_height", "dimen", "android")
            if (navBarHeightId > 0) {
                identifier = system.getDimensionPixelSize(navBarHeightId)
            }
            frameParams.bottomMargin = identifier
        }
    }

    /**
     * Returns true when the click is handled; false lets the framework apply its default handling.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        // A click in quick repetition is consumed without action, so double taps do not open two
        // screens.
        if (ImageUtils.isRapidRepeat()) {
            return true
        }
        // A preference without a key is not handled here.
        val key = preference.key ?: return false
        return when (key) {
            "global_search_switch" -> {
                // With no attached context nothing is shown or reported, but the click still
                // counts as handled.
                context?.let {
                    CommonUtils.showLoadingDialog(it, false)
                    val closeEvent = (SSetCloseClickEvent("s_set_close_click"))
                    closeEvent.report()
                }
                true
            }
            "home_other_user_survey" -> {
                // Opening the link clears the red dot flag only once; later clicks find it false
                // and skip the write and refresh.
                SystemUiUtils.openDeepLink(context, SearchPrefs.getSatisfactionSurveyLink())
                val booleanVal = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getBoolean("show_user_survey_red_dot", true)
                if (booleanVal) {
                    SearchPrefs.getPrefs()
                        .putBoolean("show_user_survey_red_dot", false)
                    userSurveyPref?.run {
                        showRedDot = false
                        refreshRedDot()
                    }
                }
                true
            }
            "hot_news" -> {
                // Hot news, search content and about share one host activity, which chooses its
                // page from the "other_settings_preference_key" extra.
                val intent = Intent(activity, OtherSettingsActivity::class.java)
                intent.putExtra("other_settings_preference_key", "hot_news")
                ActivityStarter.start(activity, intent)
                true
            }
            "home_other_feedback" -> {
                // The report intent carries this app's package name so the receiving activity
                // knows which app the feedback is about.
                val intent = Intent("miui.intent.action.BUGREPORT").putExtra("packageName", activity?.packageName)
                ActivityStarter.start(activity, intent)
                true
            }
            "search_content" -> {
                val intent = Intent(activity, OtherSettingsActivity::class.java)
                intent.putExtra("other_settings_preference_key", "search_content")
                ActivityStarter.start(activity, intent)
                true
            }
            "home_other_about" -> {
                val intent = Intent(activity, OtherSettingsActivity::class.java)
                intent.putExtra("other_settings_preference_key", "home_other_about")
                ActivityStarter.start(activity, intent)
                true
            }
            else -> false
        }
    }

    /**
     * Returning true at the end lets the framework persist and show the new value for every
     * preference.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        // Drop-down values arrive as String and every other preference here is a checkbox whose
        // value arrives as Boolean; any other value type would fail the cast.
        if (preference is DropDownPreference) {
            val str = newValue as String
            when (preference.key) {
                "dropdown_keyboard_settings" -> {
                    SearchPrefs.getPrefs().putString("sp_keyboard_search_mode", str)
                }
                "real_searchbox_location" -> {
                    // The first change of search box location also sets "search_box_first_clicked"
                    // to true; after that the flag is left alone.
                    if (!(SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getBoolean("search_box_first_clicked", false)) {
                        SearchPrefs.getPrefs().putBoolean("search_box_first_clicked", true)
                    }
                    SearchPrefs.getPrefs().putString("real_searchbox_location", str)
                }
            }
        } else {
            // Preference keys and storage keys differ, for example "home_recommend_apps" is
            // written to "home_recommend_apps_is_open_or_ont", so readers of these settings must
            // use the storage key.
            val booleanValue = newValue as Boolean
            when (preference.key) {
                "ai_switch_ai_answer" -> {
                    SearchPrefs.putSwitch("switch_service_ai_answer", booleanValue)
                }
                "home_search_hint" -> {
                    SearchPrefs.putSwitch("search_hint_is_open_or_not", booleanValue)
                }
                "home_search_history" -> {
                    SearchPrefs.putSwitch("search_history_is_open_or_not_1", booleanValue)
                }
                "search_settings_ai_rag" -> {
                    // Turning retrieval on without permission shows a confirmation dialog instead
                    // of storing the switch; the stored setting and the report are written only in
                    // the else branch.
                    if (!SearchPrefs.isLocalRagPermissionOn() && booleanValue) {
                        // 没有本地检索权限时先弹窗确认
                        context?.let {
                            app.utils.CommonUtils.showConfirmDialog(
                                it, DispatchingFunction(this, 15)
                            )
                        }
                    } else {
                        // Each stored change of the retrieval switch is reported with chunk_type
                        // "1" when turned on and "0" when turned off.
                        SearchPrefs.putSwitch("local_rag_setting_switch", booleanValue)
                        val ragEvent = TaskProbeC("local_rag_setting_click")
                        ragEvent.putParam("chunk_type", if (booleanValue) "1" else "0")
                        ragEvent.report()
                    }
                }
                "home_recommend_apps" -> {
                    SearchPrefs.putSwitch("home_recommend_apps_is_open_or_ont", booleanValue)
                }
                "ai_switch_image_search" -> {
                    SearchPrefs.putSwitch("switch_service_image_search", booleanValue)
                    SearchPrefs.getPrefs().putLong(System.currentTimeMillis(), "image_search_dot_first_show_time")
                }
                "home_shortcuts" -> {
                    SearchPrefs.putSwitch("shortcuts_is_open_or_ont", booleanValue)
                }
            }
        }
        return true
    }
}
