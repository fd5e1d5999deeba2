/*
 * Runs one search for one query as a Runnable on the algorithm's search thread, holding the
 * algorithm only weakly so a collected algorithm turns the task into a no-op. An empty query
 * registers zero-query ad requests chosen by search page style and prefs, runs the zero-query
 * search and at once hands the shared empty result to resultCallback. A non-empty query resets
 * whichever result page is visible, posts timeoutTask after bestMatchWaitTime, runs the main
 * search, then does per-type follow-up work such as AI, local-file or background lookups.
 * resultCallback and callbackProxy both wrap this task and go into the same params builder.
 */
package app.predownload

import android.content.SharedPreferences
import android.os.Handler
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import app.ads4.AdAppManager
import app.capability.NlpManager
import app.cache.base.SearchLatencyTracker
import app.cache.base.SearchSourceVale
import collections.CollectionUtils
import app.collections.MapUtils
import app.finder.adapter.PageTask as DirectedPageTask
import app.finder.adapter.DirectedSearchCache
import app.finder.adapter.SearchPageTask
import app.feed.SearchResultTask
import app.finder.startup.AppContext
import app.finder5.AppFinder
import app.finder5.SearchParamsBuilder
import app.finder4.FinderSdkManager
import app.flags.EventLogger
import app.hermes.JsEngineHolder
import logging.Logger
import app.packages.PackageChecker
import app.privacy.StartupTask
import report.AppReportHelper
import app.search.animation.SearchTiming
import app.search.config.ColumnFactory
import app.search.config2.SearchPrefs
import app.search2.SearchBarController
import app.settings.AutoSuggestCache
import app.thread2.ThreadPools
import app.tracking.SuggestionLoader
import app.util7.FileSearch
import app.util7.StoragePermissions
import com.mi.appfinder.common.bean.FinderEntity
import com.mi.appfinder.ui.globalsearch.SearchContainerView
import search.sections.SectionRegistry
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.HashMap

class BranchSearchTask(
    algorithm: GlobalSearchAlgorithm,
    @JvmField val query: String?,
    val requestConfig: AutoSuggestCache,
    val mainHandler: Handler,
    val workerHandler: Handler,
    @JvmField
    val searchType: Int,
    val previousQueryEmpty: Boolean
) : Runnable {

    /**
     * Callback for both searchZeroQuery and search; on the empty-query path it also receives the
     * shared empty result straight after the zero-query call.
     */
    val resultCallback: JsEngineHolder = JsEngineHolder(this, 19)
    /**
     * Set as the builder's searchLayer, so the search layer reports back through this task.
     */
    val callbackProxy: PreDownloadAppController = PreDownloadAppController(this)
    /** The query, under the name the in-app source report reads. */
    val code: String?
        get() = query
    /**
     * Weak, so a queued task does not keep the algorithm reachable; run() returns early once it is
     * gone.
     */
    val algorithmRef: WeakReference<GlobalSearchAlgorithm> = WeakReference(algorithm)
    /**
     * Passed as the limit to both searchZeroQuery and search.
     */
    val branchLimit = 5
    /**
     * Starts with an empty section map and disabled.
     */
    val resultCache: SectionRegistry = SectionRegistry().apply {
        sections = HashMap()
        enabled = false
    }
    @JvmField
    val pool: ColumnFactory = ColumnFactory(3)
    /**
     * Set only on the non-empty path; run() removes it again when the search itself outlasts the
     * wait time.
     */
    internal var timeoutTask: SearchRunnable? = null
    /** -1 while no result updater has taken this search; the best-match pass ranks only then. */
    var currentUpdaterId = -1

    /** Sends the retrieved chunk texts with the query to the AI chat (SearchResultTask mode 1). */
    fun searchTrunks(trunks: ArrayList<String>) = SearchResultTask(1, this, trunks).run()

    /**
     * Picks the empty-query or query path, builds one SearchParamsBuilder, calls build() and
     * starts the search with resultCallback; the query path then does extra work keyed on
     * searchType.
     */
    override fun run() {
        Logger.debug("GlobalSearchAlgorithm", "do branch search. query = $query")
        // Nothing is searched or reported once the algorithm has been collected.
        val algorithm = algorithmRef.get() ?: return

        val now = System.currentTimeMillis()
        // The Branch session answers when the remote config selected it (query mode 2), as in the
        // finder's search; otherwise the mediation session does.
        val paramsBuilder = SearchParamsBuilder().apply {
            source = if (FinderSdkManager.queryMode == 2L) "Branch" else "Mediation"
            merger = ActionClickListener2()
            searchLayer = callbackProxy
        }
        // Stored before any ad or search request is built, so timings measure from the start of
        // this run.
        SearchTiming.searchStartTime = now
        ThreadPools.mainHandler.execute(StartupTask(13))

        val limit = branchLimit
        val callback = resultCallback

        // Null and "" both take the zero-query path.
        if (TextUtils.isEmpty(query)) {
            val strategy = algorithm.resultBuffer

            // Styles 3 and 4 request the zero-related unit with an empty package list and no
            // refresh logger; other styles request the zero-apps unit instead.
            if (SearchPrefs.getSearchPageStyle() == 3 || SearchPrefs.getSearchPageStyle() == 4) {
                // A missing ad unit id becomes "" rather than null.
                val adId = AppContext.config.adUnitId.globalSearchZeroRelated ?: ""
                val packages: List<FinderEntity> = Collections.emptyList()
                val testCode = SearchPrefs.getSeAdTestCode()
                paramsBuilder.adRequest.addAdId(
                    true, adId, 5, 37,
                    4,
                    packages,
                    null,
                    testCode
                )
            } else {
                val adId = AppContext.config.adUnitId.globalSearchZeroApps ?: ""
                // The algorithm's resultBuffer is attached only when icon back refresh is 2 and
                // ads are enabled; otherwise null goes in.
                val eligible = when {
                    SearchPrefs.getIconBackRefresh() == 2 && AdAppManager.isAdEnabled() -> strategy
                    else -> null
                }
                val testCode = SearchPrefs.getSeAdTestCode()
                paramsBuilder.adRequest.addAdId(
                    true, adId, 5, 2,
                    11,
                    4,
                    null,
                    eligible,
                    testCode
                )
            }

            // Styles 2 and 4 also request the hero unit, so style 4 gets both the related and the
            // hero request.
            if (SearchPrefs.getSearchPageStyle() == 2 || SearchPrefs.getSearchPageStyle() == 4) {
                val adId = AppContext.config.adUnitId.globalSearchZeroHero ?: ""
                var eligible: EventLogger? = null
                // Inside this branch the style is 2 or 4, so only native_back_refresh == 2 decides
                // whether resultBuffer is attached.
                if ((SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("native_back_refresh", 0) == 2 &&
                    SearchPrefs.getSearchPageStyle() != 3
                ) {
                    eligible = strategy
                }
                // Ad count defaults to 1 and is clamped to 0..9: a stored 12 requests 9, a stored
                // -3 requests 0.
                var count = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("s_native_ads_count", 1)
                if (count < 0) count = 0
                if (count > 9) count = 9
                val testCode = SearchPrefs.getSeAdTestCode()
                paramsBuilder.adRequest.addAdId(
                    true, adId, count, 2,
                    35,
                    4,
                    null,
                    eligible,
                    testCode
                )
            }

            // The shortcut icon ad is requested, for exactly one ad, only when shortcut_iconads is
            // non-zero.
            if ((SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("shortcut_iconads", 0) != 0) {
                val adId = AppContext.config.adUnitId.globalSearchShortcutIconAd ?: ""
                val eligible = when {
                    // Unlike the zero-apps request, this attaches resultBuffer on icon back
                    // refresh 2 without checking whether ads are enabled.
                    SearchPrefs.getIconBackRefresh() == 2 -> strategy
                    else -> null
                }
                val testCode = SearchPrefs.getSeAdTestCode()
                paramsBuilder.adRequest.addAdId(
                    true, adId, 1, 2,
                    13,
                    4,
                    null,
                    eligible,
                    testCode
                )
            }

            // These flags are set after all addAdId calls and apply to the single build() below.
            paramsBuilder.apply {
                enableAds = false
                enableCache = false
                enableSuggest = true
            }
            // The shared empty result is delivered right after the zero-query call returns, not
            // after it completes.
            paramsBuilder.build().searchZeroQuery(limit, callback)
            callback.onResult(GlobalSearchAlgorithm.emptyResult)
        } else {
            // Needs searchBarProxy, which doSearch2 sets before posting this task.
            val searchView = algorithm.searchBarProxy!!.container as SearchContainerView

            // 重置当前可见的结果页
            val resultPage = searchView.searchResultPage
            // At most one page is reset: the search result page when visible, otherwise the
            // directed branch page when visible.
            if (resultPage != null && resultPage.visibility == View.VISIBLE) {
                ThreadPools.mainHandler.execute(SearchPageTask(resultPage, 1))
                resultPage.requestId = 0
                resultPage.directedBranchPageIndex = null
            } else {
                val directedPage = searchView.directedBranchResultPage
                if (directedPage != null && directedPage.visibility == View.VISIBLE) {
                    // The snapshot is taken only when none exists, so repeated searches keep the
                    // first copy of the directed items and map.
                    if (DirectedSearchCache.itemsCopy == null) {
                        DirectedSearchCache.itemsCopy = CollectionUtils.copyOf(DirectedSearchCache.items)
                        DirectedSearchCache.mapCopy = MapUtils.copyOf(DirectedSearchCache.map)
                    }
                    ThreadPools.mainHandler.execute(DirectedPageTask(directedPage, 1))
                    directedPage.pageIndex = 0
                }
            }

            // Mode 0 is the best-match timeout. It runs on AppFinder's main handler after
            // bestMatchWaitTime unless removed at the end of run().
            timeoutTask = SearchRunnable(this, algorithm, 0)
            val waitTime = GlobalSearchAlgorithm.bestMatchWaitTime
            AppFinder.mainHandler.postDelayed(
                timeoutTask!!,
                waitTime
            )

            val searchAdId = AppContext.config.adUnitId.globalSearchSearchId ?: ""
            val onlineAppsBlocked = AppReportHelper.isOnlineAppsBlocked()
            // Online apps show only when not blocked, pref_show_getapps is true (default false),
            // the open switch is on (default true) and searchType is -1 or 257.
            val showOnlineApps = !onlineAppsBlocked &&
                (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getBoolean("pref_show_getapps", false) &&
                SearchPrefs.getSwitch("search_online_apps_open_or_not", true) &&
                (searchType == -1 || searchType == 257)
            // The more_app card exposure is reported once per run, only when online apps are
            // shown.
            if (showOnlineApps) {
                app.exposure.ExposureReporter.reportCard("more_app", "", query)
            }

            paramsBuilder.apply {
                enableCache = showOnlineApps
                // The ad unit is cleared only when the hint source is "1" or "2" and the pinned
                // aim is "APP_ONLINE". For example, source "1" with aim "APP_ONLINE" gives "",
                // while source "3" with that aim keeps searchAdId.
                adUnitId = if ("1" != SearchBarController.hintSource && "2" != SearchBarController.hintSource ||
                    "APP_ONLINE" != SearchBarController.pinnedAim
                ) searchAdId else ""
                // Typed searches use the configured target limit; the general search (-1) uses 10.
                pageSize = if (searchType != -1) SearchPrefs.getTargetSearchResultLimit() else 10
                // A general search that follows a non-empty query uses the stored interval
                // (default 1000 ms); every other case uses 500 ms. Typing "ab" after "a" gives
                // previousQueryEmpty false, so the stored interval applies.
                adRequestInterval = if (!previousQueryEmpty && searchType == -1) {
                    (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getLong("s_search_adRequestInterval", 1000L)
                } else {
                    500L
                }
            }
            paramsBuilder.build().search(query, limit, callback)

            // Follow-up by type: 256–258 add nothing, 259 searches files, 260 searches images, any
            // other type starts mode-1 SearchRunnable in the background.
            when (searchType) {
                256, 257, 258 -> {
                }
                259 -> {
                    val resultLimit = SearchPrefs.getTargetSearchResultLimit()
                    val searchBarCallbacks = algorithm.searchBarProxy!!
                    if (query != null) {
                        val engine = NlpManager.instance
                        // When the NLP engine supports the named file activity, its answer (kind
                        // 8, capped at the target limit) ends loading and becomes the AI result;
                        // otherwise the local file search runs.
                        if (NlpManager.isSupported("com.mi.android.globalFileexplorer/com.android.fileexplorer.FileExplorerTabActivity")) {
                            val aiResult = engine.query(resultLimit, 8, query).result as List<FinderEntity>
                            searchBarCallbacks.finishLoading()
                            searchBarCallbacks.setAiSearchResult(aiResult)
                        } else {
                            val context = AppContext.application
                            // Local files are searched only if the package is enabled, storage
                            // permission is granted and the local file switch is on. The results
                            // are sorted by natural order before being handed over.
                            if (!PackageChecker.isPackageDisabled("com.mi.android.globalFileexplorer")) {
                                if (StoragePermissions.isGranted(context)) {
                                    if (SearchPrefs.getSwitch("local_file_is_open_or_not", true)) {
                                        val files = FileSearch.search(context, query, resultLimit)
                                        Collections.sort(files)
                                        searchBarCallbacks.setLocalFiles(files)
                                    }
                                } else if (SearchPrefs.getSwitch("pref_can_request_storage_permission", true)) {
                                    searchBarCallbacks.setLocalFiles(null)
                                }
                            }
                        }
                    }
                }
                260 -> {
                    val resultLimit = SearchPrefs.getTargetSearchResultLimit()
                    val searchBarCallbacks = algorithm.searchBarProxy!!
                    if (query != null) {
                        val engine = NlpManager.instance
                        // Without NLP support for the named activity, type 260 produces no
                        // follow-up result.
                        if (NlpManager.isSupported("com.miui.gallery/.search.SearchActivity")) {
                            val aiResult = engine.query(resultLimit, 1, query).result as List<FinderEntity>
                            searchBarCallbacks.finishLoading()
                            searchBarCallbacks.setAiSearchResult(aiResult)
                        }
                    }
                }
                else -> {
                    ThreadPools.backgroundExecutor.execute(SearchRunnable(this, algorithm, 1))
                }
            }

            SearchPrefs.setLastSearchBehaviorTime(System.currentTimeMillis())
            // Elapsed realtime is stored so latency is unaffected by wall-clock changes.
            SearchLatencyTracker.searchStartRealtime = SystemClock.elapsedRealtime()
            // Only typed searches (any searchType other than -1) report target_b_search.
            if (searchType != -1) {
                SuggestionLoader.updateOnMainThread(SearchSourceVale("target_b_search"), false, false, 3)
            }
            // 搜索本身已超过等待时间：取消超时任务并直接结束加载
            if (System.currentTimeMillis() - now > waitTime) {
                AppFinder.mainHandler.removeCallbacks(timeoutTask!!)
                algorithm.searchBarProxy!!.finishLoading()
            }
        }
    }
}
