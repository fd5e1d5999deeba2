/*
 * Implements ContentLoader for one SearchContainerView and serializes searches on its own
 * HandlerThread. Each doSearch2 installs a fresh SearchContainerHolder as searchBarProxy, logs
 * analytics for non-empty queries, drops anything still queued on the search handler and posts a
 * new BranchSearchTask. Non-empty queries are delayed by search_jitter, so during fast typing only
 * the last query in the window runs. lastQuery, lastSearchType and resultBuffer are read by
 * BranchSearchTask. cancel marks the current holder canceled and clears its pending results under
 * its resultLock.
 */
package app.predownload

import android.content.SharedPreferences
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.text.TextUtils
import app.cache.base.InstallationIds
import app.cache.base.BSearchEvent
import app.cache.base.InvalidQueryAdsImpEvent
import app.crash.monitor.SearchContainerHolder
import app.finder.startup.AppContext
import app.finder4.FinderSdkManager
import app.flags.EventLogger
import app.finder.json.MultiImageHolder
import logging.Logger
import app.privacy.StartupTask
import app.recall.RecallStrategyConfig
import app.search.config2.FinderConfig
import app.search.config2.SearchPrefs
import app.search.util.AppSearchUtils
import app.search2.SearchBarController
import app.settings.AutoSuggestCache
import stats.SearchStats
import app.thread2.ThreadPools
import app.tracking.SuggestionLoader
import app.util2.CommonUtils
import app.util7.TextFilter
import camera.capture.StringBuilderFactory
import com.mi.appfinder.ui.globalsearch.SearchContainerView
import com.mi.appfinder.ui.globalsearch.searchPage.widget.WidgetManager
import search.callback.AdCache
import search.callback.ContentLoader
import java.util.ArrayList
import java.util.HashMap

class GlobalSearchAlgorithm(val container: SearchContainerView) : ContentLoader {

    /**
     * Previous query; doSearch2 reads it before overwriting it, and cancel(true) resets it to
     * null.
     */
    @JvmField var lastQuery: String? = null

    /**
     * Replaced on every doSearch2; BranchSearchTask dereferences it with !!, so it must be set
     * before a task runs.
     */
    @JvmField var searchBarProxy: SearchContainerHolder? = null

    /** isCanceled as DispatchRunnable reads it (a Java field). */
    @JvmField var cancelled: Boolean = false

    /**
     * 已被取消
     */
    var isCanceled: Boolean
        get() = cancelled
        set(value) { cancelled = value }

    companion object {
        /**
         * Read once when the companion is initialized, so later changes to the preference do not
         * change this value.
         */
        @JvmField
        val bestMatchWaitTime: Long = SearchPrefs.getBestMatchWaitTime().toLong()

        /**
         * One shared instance delivered to callbacks for every empty query.
         */
        @JvmField
        val emptyResult: MultiImageHolder = MultiImageHolder(21, "", ArrayList<Any?>())
    }

    val searchHandler: Handler
    /**
     * Passed to each BranchSearchTask as its searchType; -1 selects the general search.
     */
    @JvmField
    var lastSearchType: Int = -1
    /**
     * Handed by BranchSearchTask to some zero-query ad requests as their refresh logger.
     */
    val resultBuffer: EventLogger = EventLogger(6)
    /**
     * Runs on the AiLocalRag thread and is passed to each task as its workerHandler.
     */
    val aiHandler: Handler

    /**
     * Each instance starts two HandlerThreads, then copies recall strategy prefs into the static
     * RecallStrategyConfig.
     */
    init {
        val thread = HandlerThread("GlobalSearchAlgorithm")
        thread.start()
        searchHandler = Handler(thread.looper)

        val aiThread = HandlerThread("AiLocalRag")
        aiThread.start()
        aiHandler = Handler(aiThread.looper)

        // Strategy prefs default to 1 and the threshold level to 2 when unset.
        val correctionStrategy = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("correction_and_order_strategy", 1)
        val abbreviationStrategy = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("abbreviation_strategy", 1)
        val categoriesStrategy = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("categories_applications", 1)
        val associationStrategy = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("association_application", 1)
        val countryLanguageStrategy = AppSearchUtils.getSearchCountryLanguageStrategy()
        val thresholdLevel = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("similarity_threshold", 2)
        val widgetEnabled = WidgetManager.isWidgetEnabled()
        RecallStrategyConfig.correctionAndOrderStrategy = correctionStrategy
        RecallStrategyConfig.abbreviationStrategy = abbreviationStrategy
        RecallStrategyConfig.categoriesApplications = categoriesStrategy
        RecallStrategyConfig.associationApplication = associationStrategy
        RecallStrategyConfig.countryLanguageStrategy = countryLanguageStrategy
        RecallStrategyConfig.widgetEnabled = widgetEnabled
        // 未配置的阈值档位默认 0.8
        val similarityThreshold = RecallStrategyConfig.thresholdMap[thresholdLevel] ?: 0.8
        RecallStrategyConfig.similarityThreshold = similarityThreshold
        Logger.info(
            "RecallStrategyConfig",
            StringBuilderFactory.create(
                "initConfig: ",
                RecallStrategyConfig.correctionAndOrderStrategy,
                " ",
                " ",
                RecallStrategyConfig.abbreviationStrategy
            ).append(RecallStrategyConfig.categoriesApplications).append(" ").append(similarityThreshold).toString()
        )
    }

    /**
     * Builds the holder and request, reports events, then cancels queued work and posts the new
     * task, so a stale query never starts after a newer one.
     */
    override fun doSearch2(query: String?, callback: AdCache?) {
        Logger.debug("GlobalSearchAlgorithm", "doSearch():$query")
        // Lazy SDK init runs only when not yet initialized, initState is 1 and the user is
        // unlocked. It runs directly on the main thread and is otherwise posted there.
        if (!FinderSdkManager.initialized && FinderSdkManager.initState == 1 && CommonUtils.isUserUnlocked3) {
            if (Thread.currentThread() === Looper.getMainLooper().thread) {
                FinderSdkManager.initInternal(AppContext.application)
            } else {
                ThreadPools.mainHandler.execute(
                    StartupTask(7)
                )
            }
        }
        val hasQuery = !TextUtils.isEmpty(query)
        // The previous holder is replaced here without its isCanceled being set; only cancel()
        // marks holders canceled.
        val proxy = SearchContainerHolder()
        proxy.pendingResults = ArrayList<Any?>()
        proxy.isCanceled = false
        proxy.resultLock = Any()
        proxy.container = container
        proxy.hasQuery = hasQuery
        searchBarProxy = proxy
        Logger.info("GlobalSearchAlgorithm", "[config]" + FinderConfig.getRemoteFinderSwitch() + "[query]" + query)
        val previousQuery = lastQuery
        // Must be computed before lastQuery is overwritten. Previous "a" and new "ab" give false;
        // previous null or "" give true.
        val queryEmpty = previousQuery == null || TextUtils.isEmpty(previousQuery)
        lastQuery = query
        isCanceled = false
        // Drops tasks still waiting in their jitter delay; a task already running is not stopped
        // by this.
        searchHandler.removeCallbacksAndMessages(null)

        // Timestamped at request creation, before the jitter delay.
        val request = AutoSuggestCache(query)
        (request.stats as SearchStats).timestamp = System.currentTimeMillis()

        if (!TextUtils.isEmpty(query)) {
            val currentSessionId = InstallationIds.getSearchSessionId(true)

            // The intent id is seeded from the session id only when empty; later searches reuse
            // it.
            if (TextUtils.isEmpty(BSearchEvent.lastValue)) {
                BSearchEvent.lastValue = currentSessionId
            }

            val searchEvent: SuggestionLoader = BSearchEvent("b_search")
            searchEvent.putParam("query", query)
            searchEvent.putParam("search_session_id", currentSessionId)
            searchEvent.putParam("search_intent_id", BSearchEvent.lastValue)
            searchEvent.putParam("source", SearchBarController.hintSource)
            searchEvent.putParam("s_search_hint_switch", SearchPrefs.getSearchHintSwitch().toString())
            searchEvent.putParam("best_match_wait_time", SearchPrefs.getBestMatchWaitTime().toString())
            searchEvent.putParam("exper_id", SearchPrefs.getHintExperId())
            searchEvent.putParam("real_searchbox_location", SearchPrefs.getRealSearchboxLocation().toString())
            searchEvent.putParam("searchbox_location", SearchPrefs.getSearchboxLocation().toString())
            SuggestionLoader.updateOnMainThread(searchEvent, false, false, 3)

            val intentId = BSearchEvent.lastValue
            val cache = InvalidQueryAdsImpEvent.cache

            // 每个搜索意图只上报一次
            if (!cache.containsKey(intentId)) {
                // Junk queries report type 2 and are not cached, so they report again under the
                // same intent. Under intent X, "zzz" reports 2, then "maps" reports 1 and caches
                // X, and later queries under X report nothing.
                val queryType = if (TextFilter.isJunk(query)) 2 else 1
                if (queryType == 1) {
                    cache.put(intentId, true)
                }
                val invalidQueryEvent: SuggestionLoader = InvalidQueryAdsImpEvent("invalid_query_ads_imp")
                invalidQueryEvent.putParam("source", SearchBarController.hintSource)
                invalidQueryEvent.putParam("s_search_hint_switch", SearchPrefs.getSearchHintSwitch().toString())
                invalidQueryEvent.putParam("best_match_wait_time", SearchPrefs.getBestMatchWaitTime().toString())
                invalidQueryEvent.putParam("exper_id", SearchPrefs.getHintExperId())
                invalidQueryEvent.putParam("moreapps_sort_strategy", SearchPrefs.getMoreAppsSortStrategy().toString())
                invalidQueryEvent.putParam("search_country_language_strategy", AppSearchUtils.getSearchCountryLanguageStrategy().toString())
                (invalidQueryEvent.params as HashMap<String, Any>).put("query_type", queryType)
                SuggestionLoader.updateOnMainThread(invalidQueryEvent, false, false, 3)
            }
        }
        val handler = searchHandler
        val aiHandlerLocal = aiHandler
        // The delay is 0 for empty queries and search_jitter (default 200 ms) otherwise.
        handler.postDelayed(
            BranchSearchTask(
                this,
                query,
                request,
                handler,
                aiHandlerLocal,
                lastSearchType,
                queryEmpty
            ),
            if (TextUtils.isEmpty(
                    query
                )
            ) 0L else (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("search_jitter", 200).toLong()
        )
    }

    /**
     * abort=true also forgets lastQuery and drops queued tasks. Either way the current holder is
     * marked canceled and its pending results are cleared.
     */
    override fun cancel(abort: Boolean) {
        isCanceled = abort
        if (abort) {
            lastQuery = null
            searchHandler.removeCallbacksAndMessages(null)
        }
        val proxy = searchBarProxy
        if (proxy != null) {
            // Setting the flag and clearing the list under resultLock lets code that holds the
            // lock see both changes together.
            synchronized(proxy.resultLock) {
                Logger.info("SearchBarCallbackProxy", "SearchBarCallbackProxy cancel")
                proxy.isCanceled = true
                (proxy.pendingResults as ArrayList<*>).clear()
            }
        }
    }
}
