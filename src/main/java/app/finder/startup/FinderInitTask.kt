/*
 * Runs start-up work for the finder, chosen by mode. Mode 0 does the full initialisation, and any
 * other mode only runs the zero-page search preload. The mode-0 path registers a locale and region
 * broadcast receiver and caches the accessibility state. It then syncs the enabled state of two
 * home-screen widgets, asks widgets to update and clears cached news entries. Last, it runs a
 * mode-1 copy of this task, either directly or through the SDK executor once the finder SDK is
 * usable. The preload path reads and rewrites a call counter in the shared search preferences on
 * every run where its preload flag is on.
 */
package app.finder.startup

import app.flags.EventLogger
import accessibility.TalkbackStateListener
import app.ads4.AdAppManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.accessibility.AccessibilityManager
import app.finder4.ResultMixer
import com.mi.appfinder.common.bean.AdRequestBean
import com.mi.appfinder.ui.globalsearch.aisearch.answers.widget.AlteFen2x1WidgetProvider
import com.mi.appfinder.ui.globalsearch.aisearch.answers.widget.AlteFen4x2WidgetProvider
import com.zeus.gmc.sdk.mobileads.columbus.internal.c2cic2.KindSwitchRunnable
import app.js.coroutine.AccessibilityUtils
import app.coroutines.CoroutineLauncher
import env.SdkEnv
import app.finder4.FinderSdkManager
import logging.Logger
import app.search.config2.SearchPrefs
import app.dispatch3.ActionReceiver
import app.dispatch3.DispatchHolder
import app.finder5.AppFinder
import app.finder5.FinderHolder
import app.finder5.SearchParams
import app.coroutine.PairSuspendBlock
import app.tracking.OneTrackReportHelper
import java.util.Collections

/**
 * host supplies the backup logger that some ad slots receive; mode is read on each run(), and any
 * value other than 0 selects the preload path.
 */
class FinderInitTask(val host: AppContext, val mode: Int) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                OneTrackReportHelper.initOneTrack()
                // Double-checked locking: the unlocked check skips the monitor once the holder
                // exists, and the second check inside the lock stops two threads that both saw
                // null from creating two holders.
                if (DispatchHolder.instance == null) {
                    synchronized(DispatchHolder::class.java) {
                        if (DispatchHolder.instance == null) {
                            DispatchHolder.instance = DispatchHolder(0.toByte(), 0)
                        }
                    }
                }
                val holder = DispatchHolder.instance
                val context = AppContext.context
                val receiver = holder.receiver as ActionReceiver
                // A registration failure is only logged, and start-up continues without locale or
                // region change callbacks.
                try {
                    val filter = IntentFilter().apply {
                        addAction(Intent.ACTION_LOCALE_CHANGED)
                        addAction("miui.intent.action.MIUI_REGION_CHANGED")
                    }
                    // Apps targeting Android 14 and later must say whether a context-registered
                    // receiver is exported; this one is exported, so broadcasts from outside the
                    // app can reach it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
                    } else {
                        context.registerReceiver(receiver, filter)
                    }
                } catch (e: Exception) {
                    Logger.warn("LocaleChangedReceiver", "register LocaleChangedReceiver e${e.message}")
                }
                val accessibilityContext = AppContext.context
                // The manager is looked up only when the cached field is still null; later runs
                // reuse the cached instance.
                if (AccessibilityUtils.accessibilityManager == null) {
                    AccessibilityUtils.accessibilityManager =
                        accessibilityContext.getSystemService("accessibility") as AccessibilityManager?
                }
                val accessibilityManager = AccessibilityUtils.accessibilityManager
                AccessibilityUtils.accessibilityManager = accessibilityManager
                if (accessibilityManager == null) {
                    Logger.error("AccessibilityUtils", "AccessibilityManager is null when registering Talkback listener")
                } else {
                    // TalkBack counts as on only when accessibility is enabled and touch
                    // exploration is on; the listener added next receives later touch-exploration
                    // state changes from the system.
                    AccessibilityUtils.talkbackEnabled = accessibilityManager.isEnabled
                            && AccessibilityUtils.accessibilityManager.isTouchExplorationEnabled
                    AccessibilityUtils.accessibilityManager.addTouchExplorationStateChangeListener(TalkbackStateListener())
                    Logger.info(
                        "AccessibilityUtils",
                        "AccessibilityManager init, talkback: ${AccessibilityUtils.talkbackEnabled}"
                    )
                }
                registerWidgetProvider()
                triggerWidgetUpdate()
                clearNewsContentCache()
                val sdkClient = FinderSdkManager.sdkClient
                // A mode-1 copy of this task, so running it only performs preloadSearchIfNeed().
                val preloadTask = FinderInitTask(host, 1)
                // Runs the preload right away once the finder SDK is ready, otherwise tries to init it again first
                if (FinderSdkManager.initialized) {
                    preloadTask.run()
                } else {
                    val message: String
                    // With no SDK client, a retry happens only on the main thread, where init runs
                    // synchronously and the preload follows on the same thread; on any other
                    // thread the preload is skipped for this start-up and only the warning is
                    // logged.
                    if (sdkClient == null) {
                        if (Thread.currentThread() == Looper.getMainLooper().thread) {
                            FinderSdkManager.init(AppContext.context)
                            preloadTask.run()
                            message = "main thread: init finder sdk again successfully"
                        } else {
                            message = "main thread: init finder sdk again failed!"
                        }
                    } else if (FinderSdkManager.initState == 1 && SdkEnv.isReady()) {
                        FinderSdkManager.executor.execute(KindSwitchRunnable(2, sdkClient, preloadTask))
                        message = "worker thread: init finder sdk again successfully"
                    } else {
                        message = "worker thread: init finder sdk again failed!"
                    }
                    Logger.warn("FinderSdkManager", message)
                }
                // Launched on every mode-0 run, whichever SDK branch was taken above.
                CoroutineLauncher.launch(PairSuspendBlock(2, null))
            }
            else -> preloadSearchIfNeed()
        }
    }

    /**
     * Both providers always receive the same state, and DONT_KILL_APP keeps the app process
     * running while the component state changes.
     */
    private fun registerWidgetProvider() {
        val widget1 = ComponentName(AppContext.context, AlteFen4x2WidgetProvider::class.java)
        val widget2 = ComponentName(AppContext.context, AlteFen2x1WidgetProvider::class.java)
        
        // Only enable the widgets if the widget feature is enabled
        if ((SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("ai_answer_widget_switch", 2) == 2
            && SearchPrefs.isAiAnswerFunctionEnabled()
            && (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("voice_input_switch", 2) == 2) {
            // Reached only when both switches read 2 (a missing key counts as 2) and the AI answer
            // function is on; any other value takes the else branch, which disables both widgets.
            AppContext.context.packageManager.setComponentEnabledSetting(
                widget1,
                android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                android.content.pm.PackageManager.DONT_KILL_APP
            )
            AppContext.context.packageManager.setComponentEnabledSetting(
                widget2,
                android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                android.content.pm.PackageManager.DONT_KILL_APP
            )
        } else {
            AppContext.context.packageManager.setComponentEnabledSetting(
                widget1,
                android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                android.content.pm.PackageManager.DONT_KILL_APP
            )
            AppContext.context.packageManager.setComponentEnabledSetting(
                widget2,
                android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                android.content.pm.PackageManager.DONT_KILL_APP
            )
        }
    }

    /**
     * Sends a bare update broadcast with no component and no widget IDs, so which receivers get it
     * depends only on matching the action.
     */
    private fun triggerWidgetUpdate() {
        val intent = Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE)
        AppContext.context.sendBroadcast(intent)
    }

    private fun clearNewsContentCache() {
        Logger.debug("NewsCacheManager", "clearAllNewsContentCacheFromSP: start clearing ranking content cache")
        // keysToRemove is collected in full before any edit, so the removals below never touch the
        // map being filtered; an empty or null map returns early.
        val allEntries = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).all
        if(allEntries.isNullOrEmpty()) {
            Logger.debug("NewsCacheManager", "clearAllNewsContentCacheFromSP: no entries found in SP")
            return
        }
        // Matching is by prefix: last_refresh_news_cache_en and last_refresh_news_timestamp_42 are
        // removed, while a key such as news_cache_en is kept.
        val newsContentPrefixes = listOf("last_refresh_news_timestamp_", "last_refresh_news_cache_")
        val keysToRemove = allEntries.keys.filter { key ->
            newsContentPrefixes.any { prefix -> key.startsWith(prefix) }
        }
        
        // Each key gets its own edit and an asynchronous apply(); if nothing matched, the
        // preferences are untouched and a count of 0 is logged.
        keysToRemove.forEach { key ->
            Logger.debug("NewsCacheManager", "clearAllNewsContentCacheFromSP: removing key=$key")
            (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).edit().remove(key).apply()
        }
        
        Logger.debug("NewsCacheManager", "clearAllNewsContentCacheFromSP: cleared ${keysToRemove.size} cache entries")
    }

    /**
     * Counts calls in s_merge_time and tries a preload only on the call where the incremented
     * count reaches s_merge_times. With the defaults (stored 0, threshold 3), calls one and two
     * store 1 and 2, and the third reaches 3, tries the preload and resets the counter to 0.
     */
    private fun preloadSearchIfNeed() {
        // With the preload flag off or absent, the counter is left unchanged.
        if (!(SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getBoolean("s_desktop_Pre_load", false)) {
            Logger.info("FinderAppDelegate", "preloadZeroPage not begin")
            return
        }
        Logger.info(
            "FinderAppDelegate",
            "preload before zero page sMergeTime = ${(SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("s_merge_time", 0)}"
        )
        val sMergeTime = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("s_merge_time", 0) + 1
        Logger.info(
            "FinderAppDelegate",
            "preload mergeTime : ${sMergeTime}and the SmergeTimes :" +
                    (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("s_merge_times", 3)

        )
        if (sMergeTime >= (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("s_merge_times", 3)) {
            val lastDesktopSearchTime =
                (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getLong("last_search_behavior_time", 0L)
            Logger.info("FinderAppDelegate", "preload times arrived")
            // The preload is skipped when the time since the last search behaviour is at least
            // s_pre_load_behavior days and that setting is non-zero. With 1 day, a search 2 hours
            // ago gives 7,200,000 ms, below 86,400,000, so the preload runs; a search 30 hours ago
            // skips it; a setting of 0 never skips.
            if (System.currentTimeMillis() - lastDesktopSearchTime >=
                (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("s_pre_load_behavior", 1) * 86400000L
                && (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("s_pre_load_behavior", 1) != 0
            ) {
                Logger.info("FinderAppDelegate", "preloadZeroPage behavior time not arrived")
            } else {
                Logger.info("FinderAppDelegate", "preload begin")
                val handlerThread = HandlerThread("preloadZeroPage")
                handlerThread.start()
                val workerHandler = Handler(handlerThread.looper)
                workerHandler.removeCallbacksAndMessages(null)
                handlerThread.quitSafely()
                val adRequestBean = AdRequestBean()
                val adCallback = ResultMixer()
                // Page styles 3 and 4 request the zero-related unit, and any other style requests
                // the zero-apps unit. The zero-apps slot gets the backup logger only when icon
                // back refresh is 2 and ads are enabled. A missing unit id is sent as an empty
                // string.
                if (SearchPrefs.getSearchPageStyle() == 3 || SearchPrefs.getSearchPageStyle() == 4) {
                    adRequestBean.addAdId(
                        true,
                        AppContext.adAuth.adUnitId.globalSearchZeroRelated ?: "",
                        5,
                        37,
                        4,
                        Collections.emptyList(),
                        null,
                        SearchPrefs.getSeAdTestCode()
                    )
                } else {
                    adRequestBean.addAdId(
                        true,
                        AppContext.adAuth.adUnitId.globalSearchZeroApps ?: "",
                        5,
                        2,
                        11,
                        4,
                        null,
                        if (SearchPrefs.getIconBackRefresh() == 2 && AdAppManager.isAdEnabled()) host.backupAppStore as EventLogger? else null,
                        SearchPrefs.getSeAdTestCode()
                    )
                }
                // Styles 2 and 4 add a hero slot, so style 4 asks for both the related and hero
                // units.
                if (SearchPrefs.getSearchPageStyle() == 2 || SearchPrefs.getSearchPageStyle() == 4) {
                    val backupAppStore =
                        if ((SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("native_back_refresh", 0) == 2
                            && SearchPrefs.getSearchPageStyle() != 3) host.backupAppStore as EventLogger? else null
                    var nativeAdsCount = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("s_native_ads_count", 1)
                    // The slot count is clamped to the range 0 to 9: a stored 12 becomes 9 and -1
                    // becomes 0.
                    if (nativeAdsCount < 0) {
                        nativeAdsCount = 0
                    } else if (nativeAdsCount > 9) {
                        nativeAdsCount = 9
                    }
                    adRequestBean.addAdId(
                        true,
                        AppContext.adAuth.adUnitId.globalSearchZeroHero ?: "",
                        nativeAdsCount,
                        2,
                        35,
                        4,
                        null,
                        backupAppStore,
                        SearchPrefs.getSeAdTestCode()
                    )
                }
                // Any non-zero shortcut_iconads value adds the shortcut icon slot; its backup
                // logger depends only on icon back refresh, not on whether ads are enabled.
                if ((SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("shortcut_iconads", 0) != 0) {
                    adRequestBean.addAdId(
                        true,
                        AppContext.adAuth.adUnitId.globalSearchShortcutIconAd ?: "",
                        1,
                        2,
                        13,
                        4,
                        null,
                        if (SearchPrefs.getIconBackRefresh() == 2) host.backupAppStore as EventLogger? else null,
                        SearchPrefs.getSeAdTestCode()
                    )
                }
                // The preload search bypasses the cache, has no result callback and uses the mixer
                // created above as its merger, with a page size of 10 and a 1000 ms timeout.
                val searchParams = SearchParams()
                searchParams.adRequest = adRequestBean
                searchParams.useCache = false
                searchParams.callback = null
                searchParams.sourceType = 0
                searchParams.keyword = "Mediation"
                searchParams.cacheEnabled = false
                searchParams.zeroStateEnabled = true
                searchParams.merger = adCallback
                searchParams.pageSize = 10
                searchParams.timeoutMs = 1000L

                Logger.verbose("SearchSession", "SearchSession preloadSearch")
                val finder = FinderHolder.instance
                // Searches on the shared finder run under its lock. checkInitialized() is called before
                // its hub is read.
                synchronized(finder) {
                    Logger.verbose("AppFinder:AppFinder", "Appfinder preloadSearch")
                    AppFinder.checkInitialized()
                    Logger.verbose("AppFinder:MixerSearchLayer", "preload search")
                    // hub!! throws NullPointerException if the hub is still null after the
                    // initialisation check.
                    finder.hub!!.startSearch("preload", searchParams, "")
                }
                Logger.info(
                    "FinderAppDelegate",
                    "preload after zero page sMergeTime = ${(SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("s_merge_time", 0)}"
                )
            }
            // Once the threshold is reached, the counter resets to 0 whether the preload ran or
            // the time check skipped it.
            SearchPrefs.getPrefs().putInt(0, "s_merge_time")
        } else {
            Logger.info("FinderAppDelegate", "setSMergeTime : $sMergeTime")
            // Below the threshold only the incremented count is stored, and the next call starts
            // from that value.
            SearchPrefs.getPrefs().putInt(sMergeTime, "s_merge_time")
            Logger.info(
                "FinderAppDelegate",
                "preload after zero page sMergeTime = ${(SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("s_merge_time", 0)}"
            )
        }
    }
}
