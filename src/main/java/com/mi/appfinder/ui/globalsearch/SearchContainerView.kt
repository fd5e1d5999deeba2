/*
 * Hosts the global search screen: a search bar above or below a zero-state page and a result page,
 * plus a directed-branch result page and a view stub. onFinishInflate wires one
 * SearchBarController into the bar, the zero page and the result page, registers for preference
 * and NLP init events, and lays the views out by the search box location preference. Typing moves
 * the screen from the zero page to results through updateSearchInput and setZeroPageVisible, and
 * resetToZeroState clears shared search state and goes back. Result callbacks go only to the page
 * that is showing, queued on ThreadPools.mainExecutor, while a handler-driven carousel rolls hint
 * words whenever the input is empty.
 */
package com.mi.appfinder.ui.globalsearch

import search.ai.AiSearchManager
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewStub
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.viewpager2.widget.ViewPager2
import app.search.animation.CameraPermissionCallback
import app.search.animation.NlpPermissionClickListener
import app.search.animation.SearchBarAnimator
import app.search.animation.SearchContainerHolder
import app.search.animation.SearchViewTask
import app.finder.startup.AppContext
import app.bridge.CallbackBridge
import camera.capture.ListenerAdapter
import click.ClickTracker
import com.mi.appfinder.common.bean.AdRequestBean
import com.mi.appfinder.common.bean.FinderContainer
import com.mi.appfinder.ui.globalsearch.airag.bean.AiRagResult
import com.mi.appfinder.ui.globalsearch.overlay.SearchOverlayWindow
import com.mi.appfinder.ui.globalsearch.searchBar.DirectedSearchTypeView
import com.mi.appfinder.ui.globalsearch.searchBar.SearchBar
import com.mi.appfinder.ui.globalsearch.searchBar.hint.HintManager
import com.mi.appfinder.ui.globalsearch.searchBar.hint.bean.HintServerConfig
import com.mi.appfinder.ui.globalsearch.searchPage.DirectedBranchSearchResultPage
import com.mi.appfinder.ui.globalsearch.searchPage.SearchInAppHelper.SearchInAppConfig
import com.mi.appfinder.ui.globalsearch.searchPage.SearchResultPage
import com.mi.appfinder.ui.globalsearch.searchPage.bean.ExtendsBean
import com.mi.appfinder.ui.globalsearch.zeroPage.SearchZeroPage
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Channel
import app.search.util.AppSearchUtils
import app.search.util.CommonUtils as SearchCacheUtils
import search.callback.SearchResultListener
import app.search2.SearchBarController
import dialog.DismissListener
import app.dispatch4.DispatchTask
import app.searchpage.SearchPage
import app.cache.base.BResultPageImpEvent
import app.cache.base.SearchBeforeDwellTimeEvent
import app.cache.base.SearchHintImpEvent
import app.cache.base.BSearchEvent
import app.cache.base.SearchboxClickEvent
import app.cache.base.BannerEvent
import app.feed.ChannelPagerAdapter
import app.feed.NewsDefaults
import app.feed.SettingsPopupWindow
import app.finder5.AppFinder
import app.finder5.FinderHolder
import app.activity.ActivityHost
import starter.ActivityStarter
import app.search9.SearchLayout
import logging.Logger
import miuix.appcompat.app.AlertDialogBuilder
import miuix.appcompat.app.BaseAlertDialog
import model.AppFinderContainer
import app.news.NewsChannelManager
import app.news.NewsUtils
import app.capability.NlpManager
import app.overlay.OverlayManager
import app.util2.CommonUtils
import app.image.ImageUtils as ResultPageTracker
import app.dispatch2.AppUtils as PermissionUtils
import app.search.config2.SearchPrefs
import app.finder.adapter.CardScrollTracker
import results.DirectedResultTask
import app.finder.adapter.PermissionPromptTask
import app.listener.NLPInitListenerImpl
import app.finder.adapter.SearchPageTask
import app.finder.adapter.SearchResultUpdater
import app.search.score.SearchScoreManager
import search.sections.SearchSection
import app.privacy.StartupTask
import app.overlay.OverlayState
import app.finder.task.FinderTask
import app.thread2.ThreadPools
import app.finder.adapter.SearchCard
import app.finder.bean.JumpData
import toggles.ToggleRegistry
import app.search.ui.UiController
import app.search.ImageUtils
import app.search.SsmlImportTask
import app.util7.AppUtils
import app.util7.SystemUiUtils
import java.util.Locale

/**
 * Acts as its own SearchResultListener and preference listener; the preference listener is
 * registered in onFinishInflate on SearchPrefs' shared preferences and reacts to one key only.
 */
open class SearchContainerView(context: Context, attrs: AttributeSet?) :
    SearchLayout(context, attrs, 0), SearchResultListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The constructor context, kept for openImageSearch, which limits the image-search intent to
     * this context's package and starts the activity from it.
     */
    @JvmField
    val hostContext: Context = context
    /**
     * The lateinit views and the controller are assigned in onFinishInflate; reading any of them
     * before that throws UninitializedPropertyAccessException.
     */
    override lateinit var searchBar: SearchBar
    override lateinit var zeroPageView: SearchZeroPage
    /** zeroPageView as the NLP dialog's listener reads it (a Java field); null until inflated. */
    @JvmField
    var zeroPage: SearchZeroPage? = null
    override lateinit var searchResultView: SearchResultPage
    /**
     * Looked up in onFinishInflate; most uses check it for null and visibility, while
     * updateSearchInput relies on it existing whenever the bar's directed chip is visible.
     */
    override var directedBranchSearchResultPage: DirectedBranchSearchResultPage? = null
    /** The result pages under the names the global search's BranchSearchTask reads. */
    val searchResultPage: SearchResultPage get() = searchResultView
    val directedBranchResultPage: DirectedBranchSearchResultPage? get() = directedBranchSearchResultPage
    /** The search bar's directed-type chip, hidden when the query is cleared. */
    val directedTypePanel get() = searchBar.directedType
    /**
     * Created in onFinishInflate and shared: the zero page and the result page are handed this
     * same instance.
     */
    override lateinit var searchBarController: SearchBarController
    /**
     * Only this stub's layout params are used here; updateLayoutParams sets them alongside those
     * of the two pages.
     */
    lateinit var viewStub: ViewStub
    var contentHelper: SettingsPopupWindow? = null
    /**
     * Set only through setImeiAnimation, which mirrors it into hintCarousel; while it is null,
     * triggerImeiAnimation and the kind-1 post in refreshContent are skipped.
     */
    var imeiAnimation: SearchBarAnimator? = null
        private set
    val barAnimator: SearchBarAnimator?
        get() = imeiAnimation
    /** imeiAnimation as SearchViewTask kind 3 reads it (a Java field); set with it. */
    @JvmField
    var hintCarousel: SearchBarAnimator? = null

    /** A preference listener kept on the container's behalf; SearchActivity unregisters it. */
    var prefsListener: SharedPreferences.OnSharedPreferenceChangeListener? = null
    val resultPage: SearchResultPage?
        get() = searchResultView
    /**
     * The last disclaimer dialog built by showConfirmDialog, kept so that a second call while it
     * is still showing returns without building another.
     */
    var dialog: BaseAlertDialog? = null
    /**
     * Added to NlpManager.instance.initListeners in onFinishInflate and removed in
     * onDetachedFromWindow, so the pair brackets the view's life.
     */
    lateinit var zeroPageListener: NLPInitListenerImpl
    var mainThreadHandler: Handler? = null
    /**
     * Creates a main-looper Handler on first use and caches it in mainThreadHandler, so every
     * carousel post and removeCallbacks goes to the same handler; a handler assigned from outside
     * is used as given.
     */
    private val mainHandler: Handler
        get() = mainThreadHandler ?: Handler(Looper.getMainLooper()).also { mainThreadHandler = it }
    /**
     * Created once by startHintCarousel and reused, so removeCallbacks can find an earlier delayed
     * post of the same runnable.
     */
    var hintCarouselTask: DispatchTask? = null
    /**
     * Wall-clock millis of the last updateSearchInput; updateAdContent measures its refresh
     * threshold from this stamp.
     */
    var lastUpdateTime: Long = 0
    var sentinelTime: Long = -1L
    /**
     * Reported by refreshContent as the page impression mode: onFinishInflate sets "1" and
     * resetToZeroState sets "2".
     */
    var searchMode: String = "5"
    /**
     * Gate for updateAdContent: set true when setZeroPageVisible(true) re-enters the zero page,
     * and cleared by showSearchPanel.
     */
    var needsAdRefresh = false
    /**
     * True until the first showSearchPanel; refreshContent passes it as forceReload, so only the
     * first refresh requeries channels unconditionally.
     */
    var isFirstShow = true
    @JvmField
    var hintLoopEnabled = false
    /**
     * False while a roll posted by startHintCarousel is pending, and true again after
     * stopHintCarousel.
     */
    var hintCarouselIdle = true
    /**
     * Cleared when a query updates the results, and set again by resetToZeroState.
     */
    var userSearchActive = true
    var pendingQuery: String = ""

    /**
     * Runs once the layout's children exist, so each findViewById must find its id in the inflated
     * layout. The pages, stub and controller must all be assigned before updateLayoutParams at the
     * end, which reads every one of them.
     */
    final override fun onFinishInflate() {
        super.onFinishInflate()
        Logger.i("SearchContainerView", "onFinishInflate")
        this.searchResultView = findViewById(R.id.search_result_page)
        this.directedBranchSearchResultPage =
            findViewById(R.id.directed_branch_search_result_container_view)
        this.viewStub = findViewById(R.id.directed_branch_zero_container_view)
        this.searchBar = findViewById(R.id.search_bar_view)
        // The bar starts out not clickable; SearchViewTask kind 0 is posted so it runs on a later
        // main-loop turn, after this inflate pass.
        searchBar.isClickable = false
        post(SearchViewTask(this, 0))
        this.zeroPageView = findViewById(R.id.rl_zero_page)
        this.zeroPage = zeroPageView
        // One controller serves the bar, the zero page and the result page, so all three act on
        // the same instance.
        val controller1: SearchBarController = SearchBarController(searchBar, this)
        this.searchBarController = controller1
        zeroPageView.searchBarController = controller1
        // The result page serves as the zero page's history-clear listener.
        zeroPageView.setHistoryClearListener(searchResultView)
        searchResultView.setSearchBarController(searchBarController)
        searchResultView.setViewMoreListener(
            com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.source.preload.MultiKindProgressListener(this, 23)
        )
        // Entrance animation: the bar grows from 90% to full scale on both axes while fading from
        // alpha 0 to 1, all three animators together over 300 ms.
        val searchBar: View = this.searchBar
        searchBar.visibility = VISIBLE
        val scaleX: ObjectAnimator = ObjectAnimator.ofFloat(searchBar, "scaleX", 0.9f, 1.0f)
        val scaleY: ObjectAnimator = ObjectAnimator.ofFloat(searchBar, "scaleY", 0.9f, 1.0f)
        val alpha: ObjectAnimator = ObjectAnimator.ofFloat(searchBar, "alpha", 0.0f, 1.0f)
        val animatorSet = AnimatorSet()
        animatorSet.duration = 300L
        animatorSet.play(scaleX).with(scaleY).with(alpha)
        animatorSet.start()
        this.searchMode = "1"
        // With the panel enabled and the zero page visible, empty-query suggestions are requested
        // straight away.
        requestZeroStateIfVisible()
        (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences)
            .registerOnSharedPreferenceChangeListener(this)
        // The NLP init listener is bound to the zero page and joins NlpManager's list until
        // detach.
        val coroutine: NLPInitListenerImpl = NLPInitListenerImpl(this.zeroPageView)
        this.zeroPageListener = coroutine
        NlpManager.instance.initListeners.add(coroutine)
        this.zeroPageView.setNlpGuideClickListener(FinderTask(this, 24))
        // The container itself is left at alpha 0 after inflation, while only its bar animates in.
        setAlpha(0.0f)
        updateLayoutParams()
    }

    /**
     * Refreshes the zero page's ads only when needsAdRefresh is set and more than
     * back_homepage_refresh_time seconds have passed since lastUpdateTime. It asks every AppFinder
     * component for two ad units in one request, and items the callback collected into extras are
     * appended to the zero page. Example: with the preference at 30 and the last input 45000 ms
     * ago, 45000 > 30000 and the request goes out; with the default 0, any positive gap passes.
     */
    fun updateAdContent() {
        if (needsAdRefresh) {
            val elapsed: Long = System.currentTimeMillis() - lastUpdateTime
            val sp = SearchPrefs.getPrefs().sharedPreferences as SharedPreferences
            val threshold: Int = sp.getInt("back_homepage_refresh_time", 0)
            if (elapsed > threshold * 1000L) {
                val zeroPage: SearchZeroPage = getSearchZeroPage()
                Logger.i(zeroPage.logTag, "updateAdContent")
                val extras = ArrayList<Any?>()
                val adRequestBean: AdRequestBean = AdRequestBean()
                // Two unit ids go into one bean, the zero-apps unit and then the hero unit, each
                // falling back to an empty string when the config has none, and both with the
                // current ad test code.
                adRequestBean.addAdId(
                    true, AppContext.config.adUnitId.globalSearchZeroApps ?: "", 5, 11, 4, null,
                    SearchPrefs.getSeAdTestCode()
                )
                adRequestBean.addAdId(
                    true, AppContext.config.adUnitId.globalSearchZeroHero ?: "", 1, 35, 4, null,
                    SearchPrefs.getSeAdTestCode()
                )
                val manager: AppFinder = FinderHolder.instance
                val callback =
                    com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.analytics.MultiKindCallback(22, zeroPage, extras)
                // checkInitialized runs before the components list is read.
                AppFinder.checkInitialized()
                for (session in manager.components) {
                    session.onAdResponse(adRequestBean, ListenerAdapter(callback, 17))
                }
                // Only what the callback has added by the time the loop ends is appended here; if
                // it fills extras later, this check finds the list empty and appends nothing.
                if (extras.size > 0) {
                    zeroPage.appendItems(extras)
                }
            }
        }
    }

    /**
     * Picks the bar's hint and returns whether a server hint was used. Hints disabled, or nextHint
     * giving null or an empty backgroundWord, both show HintManager.defaultHintText and return
     * false; otherwise the word is shown if it differs from the current hint, currentIndex
     * advances and true is returned. With forceRenew, the first showing of a word that has a type
     * reports search_hint_imp with that type as app_name.
     */
    fun updateHintText(forceRenew: Boolean): Boolean {
        if (!HintManager.isHintEnabled()) {
            val hintText: String = HintManager.defaultHintText
            if (searchBar != null) {
                // With hints disabled the default hint is applied without forceRenew, whatever the
                // caller passed.
                searchBar.updateHint(hintText, false)
            }
            return false
        }

        val config: HintServerConfig? = HintManager.getInstance().nextHint()
        if (config == null || TextUtils.isEmpty(config.backgroundWord)) {
            val hintText: String = HintManager.defaultHintText
            // updateHint is skipped when the bar already shows the default, so repeated calls do
            // not re-render it.
            if (!TextUtils.equals(searchBar.hintText, hintText)) {
                if (searchBar != null) {
                    searchBar.updateHint(hintText, forceRenew)
                }
            }
            return false
        }

        if (!TextUtils.equals(searchBar.hintText, config.backgroundWord)) {
            val word: String? = config.backgroundWord
            if (searchBar != null) {
                searchBar.updateHint(word, forceRenew)
            }
        }

        // Advanced on every successful pick, whether or not the bar's text changed.
        HintManager.getInstance().currentIndex++

        if (forceRenew) {
            // Each hint word is reported only once
            val name: String? =
                if ((config.backgroundWord != null) && (config.type != null)
                    && !HintManager.hintSet.contains(config.backgroundWord)
                ) {
                    HintManager.hintSet.add(config.backgroundWord)
                    config.type
                } else {
                    null
                }
            if (name != null) {
                val event = SearchHintImpEvent("search_hint_imp")
                event.putParam("app_name", name)
                event.putParam("exper_id", SearchPrefs.getHintExperId())
                event.report()
            }
        }

        return true
    }

    /**
     * Does nothing unless ActivityStarter reports the panel enabled, and then asks for suggestions
     * only while the zero page is visible.
     */
    fun requestZeroStateIfVisible() {
        if (!ActivityStarter.isPanelEnabled()) {
            return
        }
        if (zeroPageView.visibility == VISIBLE) {
            Logger.i("SearchContainerView", "zeroStateRequest")
            searchBarController.loadEmptyQuerySuggestions()
        }
    }

    /**
     * The query is queued on ThreadPools.mainExecutor as a PermissionPromptTask of kind 0;
     * requestSearchResultUpdate differs only in using kind 1.
     */
    fun requestSearchResult(query: String?) {
        ThreadPools.mainExecutor.execute(PermissionPromptTask(searchResultView, query, 0))
    }

    fun requestSearchResultUpdate(query: String?) {
        ThreadPools.mainExecutor.execute(PermissionPromptTask(searchResultView, query, 1))
    }

    /**
     * Queues SearchPageTask kind 2 for the result page; clearSearchResults uses kind 0 of the same
     * task.
     */
    fun requestResultRefresh() {
        ThreadPools.mainExecutor.execute(SearchPageTask(searchResultView, 2))
    }

    /**
     * Swaps the zero page and the result page by both visibility and alpha, so exactly one of them
     * is shown; the hidden one is INVISIBLE rather than GONE and keeps its place in the layout.
     * Entering the zero page re-arms needsAdRefresh and calls updateAdContent at once; leaving it
     * reports the dwell time.
     */
    fun setZeroPageVisible(visible: Boolean) {
        zeroPageView.visibility = if (visible) VISIBLE else INVISIBLE
        zeroPageView.alpha = if (visible) 1.0f else 0.0f
        searchResultView.visibility = if (visible) INVISIBLE else VISIBLE
        searchResultView.alpha = if (visible) 0.0f else 1.0f
        if (!visible) {
            // On the result side the clear button shows, the AI state and the clear button's
            // description switch to their non-AI form, and the image search button is hidden.
            searchBar.clear.visibility = VISIBLE
            searchBar.updateAiState(false)
            setClearButtonDescription(searchBar.clear, false)
            val controller = searchBarController
            // On both sides the IME buttons are shown only when the AI answer function is enabled
            // and its switch is on; otherwise their state is left as it was.
            if (SearchPrefs.isAiAnswerFunctionEnabled() && SearchPrefs.isAiAnswerSwitchOn()) {
                controller.showImeButtons(true)
            }
            controller.imageSearchButton.visibility = GONE
        } else {
            searchBar.updateAiState(true)
            setClearButtonDescription(searchBar.clear, true)
            val controller = searchBarController
            if (SearchPrefs.isAiAnswerFunctionEnabled() && SearchPrefs.isAiAnswerSwitchOn()) {
                controller.showImeButtons(true)
            }
            controller.updateImageSearchVisibility(true)
            // Entering the zero page forgets the selected entity and resets the last shown query
            // to empty.
            controller.selectedEntity = null
            controller.lastShownQuery = ""
            // Setting the flag here leaves the time threshold as the only condition
            // updateAdContent checks.
            needsAdRefresh = true
            updateAdContent()
        }
        // Pending items are never expected here; any entry is an invalid state
        val it = SearchContainerHolder.pendingItems.iterator()
        if (it.hasNext()) {
            if (it.next() != null) throw ClassCastException()
            if (!visible) throw NullPointerException()
            throw NullPointerException()
        }
        // Entering the zero page stamps SearchBeforeDwellTimeEvent.lastTime with elapsedRealtime. Leaving it
        // reports the dwell time before the search.
        if (visible) {
            SearchBeforeDwellTimeEvent.lastTime = SystemClock.elapsedRealtime()
        } else {
            ResultPageTracker.reportDwellTime()
        }
    }

    /**
     * Acts only on pages that are visible. For the result page it queues SearchPageTask kind 0 and
     * resets the page index, query, source and both key sets at once, before that task runs; for
     * the directed page it calls startSearch.
     */
    fun clearSearchResults() {
        if (searchResultView != null && searchResultView.visibility == VISIBLE) {
            val page = searchResultView
            ThreadPools.mainExecutor.execute(SearchPageTask(page, 0))
            page.pageIndex = 0
            page.currentQuery = ""
            page.currentSource = ""
            // Both key sets are emptied, so items of the next query start out as neither reported
            // nor exposed.
            page.reportedKeys.clear()
            page.exposedKeys.clear()
        }
        if (directedBranchSearchResultPage != null && directedBranchSearchResultPage!!.visibility == VISIBLE
        ) {
            directedBranchSearchResultPage!!.startSearch()
        }
    }

    /**
     * If the directed page is up, it and the bar's directed chip are hidden first, and an empty or
     * null query falls back to resetToZeroState. The result page then restores its selection,
     * takes the query as its browser jump text and drops its caches; only a non-empty query is
     * recorded.
     */
    fun showSearchResults(query: String?) {
        if ((directedBranchSearchResultPage != null) && (directedBranchSearchResultPage!!.visibility == VISIBLE)
        ) {
            directedBranchSearchResultPage!!.visibility = GONE
            val type: DirectedSearchTypeView? = searchBar.directedType
            if (type != null) {
                type.visibility = GONE
            }
            if (TextUtils.isEmpty(query)) {
                resetToZeroState()
            }
        }
        searchResultView.restoreSelection()
        searchResultView.setJumpToBrowserText(query)
        searchResultView.clearCaches()
        if (!TextUtils.isEmpty(query)) {
            com.bumptech.glide.c_2.recordQuery(query)
        }
        // triggerImeiAnimation does nothing unless an animator is set and the real search box
        // location is "2".
        triggerImeiAnimation()
    }

    fun updateDirectedSearchInput(query: String?) = updateSearchInput(query)

    /**
     * Routes a changed query. With the directed chip visible, only the directed page takes it,
     * restarting its search and delayed reload when its viewType is 3, and the method returns.
     * Otherwise the first query typed on the zero page reports b_result_page_imp with the current
     * experiment settings and switches to the result page; later queries skip that step, since the
     * result page is already visible.
     */
    fun updateSearchInput(query: String?) {
        userSearchActive = false
        if (searchBar.isDirectedTypeVisible()) {
            // These non-null assertions depend on the directed page existing whenever the chip is
            // visible.
            directedBranchSearchResultPage!!.setJumpToBrowserText(query)
            if (directedBranchSearchResultPage!!.viewType == 3) {
                directedBranchSearchResultPage!!.startSearch()
                directedBranchSearchResultPage!!.reloadAfterDelay()
            }
            triggerImeiAnimation()
            return
        }

        if (searchResultView.visibility != VISIBLE) {
            val event = BResultPageImpEvent("b_result_page_imp")
            event.putParam("source", SearchBarController.hintSource)
            event.putParam("s_search_hint_switch", SearchPrefs.getSearchHintSwitch().toString())
            event.putParam("best_match_wait_time", SearchPrefs.getBestMatchWaitTime().toString())
            event.putParam("exper_id", SearchPrefs.getHintExperId())
            event.putParam("moreapps_sort_strategy", SearchPrefs.getMoreAppsSortStrategy().toString())
            event.putParam(
                "search_country_language_strategy",
                AppSearchUtils.getSearchCountryLanguageStrategy().toString()
            )
            event.putParam("searchbox_location", SearchPrefs.getSearchboxLocation().toString())
            event.putParam(
                "real_searchbox_location",
                SearchPrefs.getRealSearchboxLocation().toString()
            )
            event.report()
            setZeroPageVisible(false)
        }

        searchResultView.setJumpToBrowserText(query)
        searchResultView.clearCaches()
        val finder: AppFinder = FinderHolder.instance
        AppFinder.checkInitialized()
        // Each ad component gets onIndexChanged with the value 7 on every query update that
        // reaches the result page.
        for (component in finder.adComponents) {
            component.onIndexChanged(7)
        }
        // This stamp is the start point updateAdContent measures its threshold from.
        lastUpdateTime = System.currentTimeMillis()
        // A typed query stops the hint carousel and hides the hint.
        stopHintCarousel(true)
        triggerImeiAnimation()
    }

    /**
     * Returns the screen to its empty-query state and clears per-search state kept in shared
     * objects: launch source, seen banner keys, search caches, toggles, preset scores, the last B
     * search value and the card order. searchMode becomes "2" and the page impression is reported
     * with it. The result page's pending delayedClearTask is removed from its handler when the
     * page is attached.
     */
    fun resetToZeroState() {
        ActivityStarter.setLaunchSource("")
        BannerEvent.seenKeys.clear()
        userSearchActive = true
        SearchCacheUtils.clearCaches()
        setZeroPageVisible(true)
        searchMode = "2"
        ImageUtils.reportSearchPageImpression("2")
        searchBarController.inputState = -1
        val resultPage = searchResultView
        val searchContainerHandler: Handler? = resultPage.handler
        if (searchContainerHandler != null) {
            searchContainerHandler.removeCallbacks(resultPage.delayedClearTask)
        }
        // Caps the recycled view pool for view type -1 at zero, so no views of that type are kept
        // for reuse.
        searchResultView.recyclerView.recycledViewPool.setMaxRecycledViews(-1, 0)
        val zeroAdapter = zeroPageView.adapter
        if (zeroAdapter != null) {
            val items = zeroAdapter.items
            // Suggestions are reloaded only when the zero page's adapter exists and its item list
            // is empty; a null list skips the reload.
            if (items != null && items.isEmpty()) {
                searchBarController.loadEmptyQuerySuggestions()
            }
        }
        for (entry in ToggleRegistry.toggles.entries) {
            for (toggle in entry.value) {
                toggle.reset()
            }
        }
        val scores = SearchScoreManager.presetFirstScores
        scores.clear()
        // 2.147483647E9 equals Int.MAX_VALUE and the BEST_MATCH value is one less, so AI_RAG's
        // preset first score is the higher of the two.
        scores["AI_RAG"] = 2.147483647E9
        scores["BEST_MATCH"] = 2.147483646E9
        BSearchEvent.lastValue = ""
        CardScrollTracker.cardOrder.clear()
        // The tracked card order is dropped and the visible page goes back to 1.
        CardScrollTracker.visiblePage = 1
        // Restarts the hint carousel through task kind 4, subject to the checks in
        // triggerLoopHint.
        triggerLoopHint("showZeroState", true)
        triggerImeiAnimation()
        // Walks the zero page's rows to the first one holding a vp_channels pager and posts
        // checkExpose for each fragment it holds, so exposure is checked only after the news lists
        // have laid out; the return there also skips every later row.
        val channelGroup = zeroPageView.recyclerView
        if (channelGroup != null) {
            val childCount: Int = channelGroup.childCount
            for (j in 0 until childCount) {
                val child: View? = channelGroup.getChildAt(j)
                if (child != null) {
                    val viewPager: ViewPager2? = child.findViewById(R.id.vp_channels)
                    if (viewPager != null) {
                        val channelAdapter: ChannelPagerAdapter? =
                            viewPager.adapter as? ChannelPagerAdapter
                        if (channelAdapter != null) {
                            for (fragment in channelAdapter.fragmentsByPosition.values) {
                                val newsList: View? = fragment.newsListRV
                                if (newsList != null) {
                                    newsList.post { fragment.checkExpose() }
                                }
                            }
                        }
                        // Only the first channel pager is refreshed
                        return
                    }
                }
            }
        }
    }

    /**
     * Schedules the next hint roll only when the input is empty and hintLoopEnabled is set, which
     * refreshContent does. Any earlier pending post is removed first, so at most one roll is
     * queued; e.g. with hintRollIntervalMillis at 3000, each call pushes the roll to 3 s after the
     * latest call.
     */
    fun startHintCarousel() {
        if (!((searchBar == null) || !TextUtils.isEmpty(
                searchBar.getInput().getText().toString()
            ) || !hintLoopEnabled)
        ) {
            if (hintCarouselTask == null) {
                hintCarouselTask = DispatchTask(this, 18)
            }
            hintCarouselIdle = false
            mainHandler.removeCallbacks(hintCarouselTask)
            Logger.debug("SearchContainerView", "startHintCarousel >>>")
            mainHandler.postDelayed(hintCarouselTask, HintManager.hintRollIntervalMillis.toLong())
            searchBar.setHintVisible(true)
        }
    }

    /** Rolls on: the carousel task runs again after the roll interval, as startHintCarousel posts it. */
    fun showNextHint() = startHintCarousel()

    /**
     * Marks the carousel idle and removes its pending roll; the hint is hidden only when hideHint
     * is true, as on typing, while losing window focus leaves it shown.
     */
    fun stopHintCarousel(hideHint: Boolean) {
        hintCarouselIdle = true
        mainHandler.removeCallbacks(hintCarouselTask)
        Logger.debug("SearchContainerView", "stopHintCarousel <<<")
        if (hideHint) {
            searchBar.setHintVisible(false)
        }
    }

    /**
     * Checks in order: a visible directed chip leaves everything alone; non-empty input stops the
     * carousel and hides the hint; hints disabled by HintManager or by the
     * search_hint_is_open_or_not switch (default on) show the default hint with no carousel. Only
     * past all of these is SearchViewTask posted, kind 4 when start is true and kind 5 otherwise.
     */
    fun triggerLoopHint(source: String, start: Boolean) {
        if (searchBar.isDirectedTypeVisible()) {
            return
        }
        if (!TextUtils.isEmpty(searchBar.getInput().getText())) {
            stopHintCarousel(true)
            return
        }
        if (!HintManager.isHintEnabled()) {
            val hintText: String = HintManager.defaultHintText
            if (searchBar != null) {
                searchBar.updateHint(hintText, false)
            }
            searchBar.setHintVisible(true)
            return
        }
        if (!SearchPrefs.getSwitch("search_hint_is_open_or_not", true)) {
            val hintText: String = HintManager.defaultHintText
            if (searchBar != null) {
                searchBar.updateHint(hintText, false)
            }
            searchBar.setHintVisible(true)
            return
        }
        Logger.debug("SearchContainerView", "triggerLoopHint trigger:" + source)
        if (start) {
            mainHandler.post(SearchViewTask(this, 4))
        } else {
            mainHandler.post(SearchViewTask(this, 5))
        }
    }

    /**
     * Posts SearchViewTask kind 3 only when an animator was given to setImeiAnimation and the real
     * search box location is "2", the same value that pins the bar to the bottom in
     * updateLayoutParams.
     */
    fun triggerImeiAnimation() {
        if (imeiAnimation == null) {
            return
        }
        if (SearchPrefs.getRealSearchboxLocation() == "2") {
            post(SearchViewTask(this, 3))
        }
    }

    /**
     * Hides the input method first, then opens AI search: a non-empty query opens the RESULT page
     * with it, while an empty or null one opens HOME with an empty query.
     */
    fun launchSearch(query: String?) {
        searchBarController.hideInputMethod()
        if (!TextUtils.isEmpty(query)) {
            AiSearchManager.launchSearch(context, query!!, SearchPage.RESULT, Bundle())
        } else {
            AiSearchManager.launchSearch(context, "", SearchPage.HOME, Bundle())
        }
    }

    /**
     * Maps mode 1, 2 and 3 to the INPUT, INPUT_VOICE and INPUT_FILE_SELECT pages, each with an
     * empty query; any other mode launches nothing. widget_name goes into the extras only when
     * extra is non-null, and the application context is used rather than the view's.
     */
    fun launchInputMode(mode: Int, extra: String?) {
        val extras: Bundle = Bundle()
        if (extra != null) {
            extras.putString("widget_name", extra)
        }
        if (mode == 1) {
            AiSearchManager.launchSearch(
                context.applicationContext, "",
                SearchPage.INPUT, extras
            )
        } else if (mode == 2) {
            AiSearchManager.launchSearch(
                context.applicationContext, "",
                SearchPage.INPUT_VOICE, extras
            )
        } else if (mode == 3) {
            AiSearchManager.launchSearch(
                context.applicationContext, "",
                SearchPage.INPUT_FILE_SELECT, extras
            )
        }
    }

    /**
     * Opens the imagesearch URI as a VIEW intent limited to the host's own package; SINGLE_TOP
     * together with CLEAR_TOP reuses an existing instance of the target activity and clears the
     * activities above it.
     */
    fun openImageSearch() {
        val uri: Uri = Uri.parse("imagesearch://com.ai.search")
        val intent: Intent = Intent("android.intent.action.VIEW", uri)
        intent.setPackage(hostContext.getPackageName())
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addCategory("android.intent.category.DEFAULT")
        hostContext.startActivity(intent)
    }

    /**
     * Opens image search at once when the camera permission is granted (0 is
     * PackageManager.PERMISSION_GRANTED). Otherwise an ActivityHost context requests the
     * permission with request code 101 and a CameraPermissionCallback, and any other context gets
     * PermissionUtils' dialog instead.
     */
    fun requestCameraPermission() {
        val ctx: Context = getContext()
        val granted: Int =
            ActivityCompat.checkSelfPermission(ctx, "android.permission.CAMERA")
        if (granted == 0) {
            openImageSearch()
        } else if (ctx is ActivityHost) {
            // The non-null assertion depends on UiController.fromContext returning a controller
            // for every ActivityHost.
            UiController.fromContext(ctx)!!.requestPermissionsWithCallback(
                arrayOf("android.permission.CAMERA"),
                101,
                CameraPermissionCallback(this, ctx)
            )
        } else {
            PermissionUtils.showPermissionDialog(ctx, "android.permission.CAMERA")
        }
    }

    /**
     * Launches AI search with whatever is typed and reports searchbox_content_click with type 1:
     * from "2" for a typed query, which is also tracked as an ai_answer click, or "1" for an empty
     * box.
     */
    fun onAiAnswerClick(view: View) {
        val text: String = searchBar.getInput().getText().toString()
        launchSearch(text)
        val from: String
        if (!TextUtils.isEmpty(text)) {
            ClickTracker.trackClick("ai_answer", SearchBarController.hintSource)
            from = "2"
        } else {
            from = "1"
        }
        reportContentClick(1, from)
    }

    /**
     * Brings the panel up to date each time it is shown: resets launch source and banner keys,
     * enables the hint loop, registers this view in SearchContainerHolder and pads for the system
     * bars. With the panel enabled it then syncs the news channels with the app's installed state,
     * refreshes zero-page ads and the NLP mask item, picks a search browser once, shows the panel
     * and the input method, and lays out again.
     */
    fun refreshContent() {
        ActivityStarter.setLaunchSource("")
        BannerEvent.seenKeys.clear()
        hintLoopEnabled = true
        SearchContainerHolder.containerView = this
        val navHeight: Int
        // Bottom padding is the navigation bar height only under gesture navigation, otherwise 0;
        // top padding is the status bar height from system resources, or 60 px when that dimen is
        // missing. Example: a status bar of 96 px with gesture navigation at 48 px gives
        // setPadding(0, 96, 0, 48).
        if (SystemUiUtils.isGestureNavEnabled(getContext())) {
            val res: Resources? = getContext().getResources()
            val resId: Int = res!!.getIdentifier("navigation_bar_height", "dimen", "android")
            if (resId > 0) {
                navHeight = res.getDimensionPixelSize(resId)
            } else {
                navHeight = 0
            }
        } else {
            navHeight = 0
        }
        val statusRes: Resources = Resources.getSystem()
        val statusResId: Int = statusRes.getIdentifier("status_bar_height", "dimen", "android")
        var statusHeight: Int = 60
        if (statusResId > 0) {
            statusHeight = statusRes.getDimensionPixelSize(statusResId)
        }
        setPadding(0, statusHeight, 0, navHeight)
        // The status bar height is looked up a second time only for the log line, with the same 60
        // px fallback.
        val logRes: Resources = Resources.getSystem()
        val logResId: Int = logRes.getIdentifier("status_bar_height", "dimen", "android")
        Logger.i(
            "SearchContainerView",
            "updateContainerPadding StatusBarHeight: " + ((if (logResId > 0) logRes.getDimensionPixelSize(
                logResId
            ) else 60)) +
                    "navigationBarHeight: " + navHeight
        )
        if (!ActivityStarter.isPanelEnabled()) {
            return
        }
        if (zeroPageView != null) {
            // Show or hide the TikTok channel when its install state changed
            val oldState: Int = NewsUtils.tiktokInstalledState
            NewsUtils.tiktokInstalledState = -1
            val newState: Int = NewsUtils.isTiktokInstalled()
            if ((oldState != -1) && (oldState != newState)) {
                val config: Int = SearchPrefs.getTiktokUserConfig()
                val shouldShow: Boolean =
                    NewsUtils.shouldShowTiktok(config, newState == 1)
                val currentChannels: List<Channel>? = NewsDefaults.emptyNewsCard.channels
                if (currentChannels != null) {
                    val isPresent: Boolean = currentChannels.any { it.id == "tiktok_word" }
                    // Nothing changes when the card already matches shouldShow; otherwise the
                    // channel is either restored or removed below.
                    if (shouldShow != isPresent) {
                        var selectedId: String? = null
                        val zeroTag: String? = zeroPageView.logTag
                        if (shouldShow && !isPresent) {
                            val cached: Channel? = zeroPageView.cachedTiktokChannel
                            // Restoring puts the cached channel back at index 0, rebuilds titles
                            // from the non-null names, selects pager 0 and rebinds the card, then
                            // empties the cache; user config 3 also sets the ever-shown
                            // preference. Without a cached channel, the channels are queried again
                            // instead.
                            if (cached != null) {
                                Logger.debug(zeroTag, "TikTok should show, restoring from cache")
                                val restored = ArrayList<Channel>(currentChannels)
                                restored.add(0, cached)
                                val labels = restored.mapNotNull { it.name }.toMutableList()
                                val card = NewsDefaults.emptyNewsCard
                                card.setData(restored)
                                card.setChannels(restored)
                                card.setTitles(labels)
                                card.setCurSelectedPager(0)
                                val adapter = zeroPageView.adapter
                                if (adapter != null) {
                                    adapter.notifyItemChanged(adapter.indexOfItem(card))
                                }
                                zeroPageView.cachedTiktokChannel = null
                                if (config == 3) {
                                    SearchPrefs.getPrefs().putBoolean("tiktok_ever_shown", true)
                                }
                            } else {
                                Logger.debug(zeroTag, "TikTok should show but no cache, reload channels")
                                zeroPageView.queryChannels()
                            }
                        } else if (!shouldShow && isPresent) {
                            // Removing caches the channel for a later restore and keeps the user
                            // on the same channel by id. Example: channels [A, T, B] with pager 2
                            // (B) selected become [A, B] with pager 1; if T itself was selected,
                            // indexOfFirst gives -1 and pager 0 is chosen.
                            Logger.debug(zeroTag, "TikTok should hide, removing and caching")
                            zeroPageView.cachedTiktokChannel =
                                currentChannels.firstOrNull { it.id == "tiktok_word" }
                            val filtered = currentChannels.filter { it.id != "tiktok_word" }.toMutableList()
                            val labels = filtered.mapNotNull { it.name }.toMutableList()
                            val card = NewsDefaults.emptyNewsCard
                            val selected: Channel? = currentChannels.getOrNull(card.curSelectedPager)
                            if (selected != null) {
                                selectedId = selected.id
                            }
                            card.setData(filtered)
                            card.setChannels(filtered)
                            card.setTitles(labels)
                            if (selectedId != null) {
                                val newPage: Int =
                                    filtered.indexOfFirst { it.id == selectedId }
                                NewsDefaults.emptyNewsCard.setCurSelectedPager(
                                    if (newPage != -1) newPage else 0
                                )
                            } else {
                                card.setCurSelectedPager(0)
                            }
                            val adapter = zeroPageView.adapter
                            if (adapter != null) {
                                // If no channels remain, the news card's row is removed from the
                                // adapter rather than rebound.
                                if (filtered.isEmpty()) {
                                    val idx: Int = adapter.items.indexOf(NewsDefaults.emptyNewsCard)
                                    if (idx >= 0) {
                                        adapter.removeAt(idx)
                                    }
                                } else {
                                    adapter.notifyItemChanged(adapter.indexOfItem(NewsDefaults.emptyNewsCard))
                                }
                            }
                        }
                    }
                }
            }
        }

        // A visible zero page reports an impression with the current searchMode, rebuilds its
        // adapter and may refresh ads; needsAdRefresh still holds what setZeroPageVisible left,
        // because showSearchPanel clears it only further down.
        if (((zeroPageView != null) && (zeroPageView.visibility == VISIBLE))) {
            ImageUtils.reportSearchPageImpression(searchMode)
            zeroPageView.refreshAdapter()
            updateAdContent()
        }

        // Once NlpManager no longer needs the tip card, the mask item is removed from the zero
        // page if present and the adapter is rebuilt.
        if (!NlpManager.needTipCard()) {
            if (zeroPageView != null) {
                val adapter = zeroPageView.adapter
                if (adapter != null) {
                    val maskItem = NewsDefaults.emptyMaskItem
                    if (adapter.items.contains(maskItem)) {
                        val idx: Int = adapter.items.indexOf(maskItem)
                        if (idx >= 0) {
                            adapter.removeAt(idx)
                        }
                        zeroPageView.refreshAdapter()
                    }
                }
            }
        }

        // Runs only while AppUtils.blurChecked is false and sets it at the end: the first
        // preferred browser is used if installed, else the second one when no searchPackage is set
        // yet, and StartupTask 12 is queued on the background executor.
        if (!AppUtils.blurChecked) {
            val sp = SearchPrefs.getPrefs().sharedPreferences as SharedPreferences
            val firstBrowser: String? = sp.getString("pref_first_browser", "")
            if (!TextUtils.isEmpty(firstBrowser) && CommonUtils.isPackageInstalled(
                    AppContext.context,
                    firstBrowser
                )
            ) {
                AppUtils.searchPackage = firstBrowser
            }
            if (AppUtils.searchPackage == null) {
                val sp2 = SearchPrefs.getPrefs().sharedPreferences as SharedPreferences
                val secondBrowser: String? = sp2.getString("pref_second_browser", "")
                if (!TextUtils.isEmpty(secondBrowser) && CommonUtils.isPackageInstalled(
                        AppContext.context,
                        secondBrowser
                    )
                ) {
                    AppUtils.searchPackage = secondBrowser
                }
            }
            ThreadPools.backgroundExecutor.execute(StartupTask(12))
            AppUtils.blurChecked = true
        }

        // isFirstShow is true only on the first call, which forces the channels to reload; later
        // calls reload them only after a locale change.
        showSearchPanel(isFirstShow)
        // The input method is shown unless ActivityStarter reports it suppressed.
        if (!ActivityStarter.isImeSuppressed()) {
            searchBarController.showInputMethod()
        }
        updateLayoutParams()

        // With an animator set and the input method already visible, SearchViewTask kind 1 is
        // posted.
        if (imeiAnimation != null) {
            if ((searchBarController != null) && searchBarController.isImeVisible()) {
                post(SearchViewTask(this, 1))
            }
        }
    }

    /**
     * Rebuilds the RelativeLayout rules for the bar, both pages and the view stub from scratch, so
     * switching the box location leaves no old ALIGN or BELOW rule behind. Location "2" pins the
     * bar to the bottom and leaves the pages' placement to a runnable posted on the bar, which
     * gets the three param sets and the ai_layout_guide_height margin; any other value puts the
     * bar on top, with every page directly below it and no blur padding.
     */
    fun updateLayoutParams() {
        val barParams = searchBar.layoutParams as RelativeLayout.LayoutParams
        // translationY is kept while the input method is visible, but translationX is always
        // reset.
        if (searchBarController == null || !searchBarController.isImeVisible()) {
            searchBar.translationY = 0f
        }
        searchBar.translationX = 0f
        clearRules(barParams)
        barParams.setMargins(0, 0, 0, 0)

        val zeroParams = zeroPageView.layoutParams as RelativeLayout.LayoutParams
        val searchParams = searchResultView.layoutParams as RelativeLayout.LayoutParams
        val viewStubParams = viewStub.layoutParams as RelativeLayout.LayoutParams
        clearRules(zeroParams)
        clearRules(searchParams)
        clearRules(viewStubParams)
        val margin = resources.getDimensionPixelSize(R.dimen.ai_layout_guide_height)

        if ("2" == SearchPrefs.getRealSearchboxLocation()) {
            barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            // Posting defers the pages' placement to a later main-loop turn, after the
            // setLayoutParams calls below have run.
            searchBar.post(
                com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.drm.BottomSearchBarLayout(
                    this, zeroParams, searchParams, viewStubParams, margin
                )
            )
        } else {
            barParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            zeroParams.addRule(RelativeLayout.BELOW, R.id.search_bar_view)
            searchParams.addRule(RelativeLayout.BELOW, R.id.search_bar_view)
            viewStubParams.addRule(RelativeLayout.BELOW, R.id.search_bar_view)
            zeroParams.setMargins(0, 0, 0, 0)
            searchParams.setMargins(0, 0, 0, 0)
            viewStubParams.setMargins(0, 0, 0, 0)
            zeroPageView.setLayoutParams(zeroParams)
            searchResultView.setLayoutParams(searchParams)
            zeroPageView.setTopBlurPadding(0)
            searchResultView.setTopBlurPadding(0)
            if (directedBranchSearchResultPage != null) {
                directedBranchSearchResultPage!!.setTopBlurPadding(0)
            }
        }
        viewStub.setLayoutParams(viewStubParams)
        searchBar.setLayoutParams(barParams)
        // The bar is brought to the front and relaid out last, after every param set has been
        // applied.
        searchBar.bringToFront()
        searchBar.requestLayout()
    }

    /**
     * After the privacy agreement: the panel held back until now is shown, its channels loaded and
     * its zero state requested (onFinishInflate's request ran before the agreement).
     */
    fun showInitial() {
        showSearchPanel(true)
        requestZeroStateIfVisible()
    }

    /** After the privacy agreement: the content that needs the panel is set up again. */
    fun refreshEngine() {
        refreshContent()
    }

    /**
     * With the panel enabled, decides whether the zero page's channels are requeried: always on
     * forceReload, otherwise only when the default locale differs from the one NewsChannelManager
     * last saw, e.g. en_US after fr_FR. The locale is saved only on the non-forced path.
     * Afterwards the ad refresh flag and isFirstShow are cleared, and the dwell start is stamped
     * unless results are showing.
     */
    fun showSearchPanel(forceReload: Boolean) {
        if (!ActivityStarter.isPanelEnabled()) {
            return
        }
        Logger.i("SearchContainerView", "showSearchPanel - > isFirstShow：$forceReload")
        if (forceReload) {
            if (((zeroPageView != null) && (zeroPageView.visibility == VISIBLE))) {
                zeroPageView.queryChannels()
            }
        } else {
            val currentLocale: String = Locale.getDefault().toString()
            val sameLocale: Boolean = currentLocale == NewsChannelManager.locale
            NewsChannelManager.locale = currentLocale
            if (!sameLocale) {
                if (((zeroPageView != null) && (zeroPageView.visibility == VISIBLE))) {
                    zeroPageView.queryChannels()
                }
            }
        }
        needsAdRefresh = false
        isFirstShow = false
        if (searchResultView.visibility != VISIBLE) {
            SearchBeforeDwellTimeEvent.lastTime = SystemClock.elapsedRealtime()
        }
    }

    /**
     * Uses the AI wording for the zero page and the plain wording for results; the button must not
     * be null.
     */
    fun setClearButtonDescription(button: AppCompatImageView?, isAi: Boolean) {
        val resId: Int
        if (isAi) {
            resId = R.string.cd_clear_button_ai
        } else {
            resId = R.string.cd_clear_button
        }
        button!!.contentDescription = context.getString(resId)
    }

    /**
     * Shows the AI search disclaimer, but returns early when a non-Activity context has an overlay
     * window not in the SHOWN state, when the Activity is finishing, or when the previous dialog
     * is still showing. On API 34 and later the AlertDialog_Custom_S style is used, else style 0.
     * The agree and disagree buttons use NlpPermissionClickListener with kinds 0 and 1.
     */
    fun showConfirmDialog() {
        val window: SearchOverlayWindow? =
            OverlayManager.getInstance().overlayWindow as SearchOverlayWindow?
        if (((getContext() !is Activity) && (window != null) && !window.isShowing(OverlayState.SHOWN))) {
            return
        }
        val ctx: Context = getContext()
        if (ctx is Activity) {
            if (ctx.isFinishing()) {
                return
            }
        }
        if (dialog != null && dialog!!.isShowing()) {
            return
        }
        val style: Int =
            if (Build.VERSION.SDK_INT >= 34) R.style.AlertDialog_Custom_S else 0
        val builder: AlertDialogBuilder = AlertDialogBuilder(getContext(), style)
        builder.r(R.string.ai_search_disclaimer_title)
        builder.g(R.string.ai_disclaimer_content)
        builder.n(
            R.string.ai_agree,
            NlpPermissionClickListener(this, 0)
        )
        builder.j(
            R.string.ai_disagree,
            NlpPermissionClickListener(this, 1)
        )
        builder.l(DismissListener(2))
        builder.c(false)
        val dialog: BaseAlertDialog = builder.a()
        dialog.show()
        // Kept so the isShowing check above sees this dialog on the next call.
        this.dialog = dialog
    }

    /** Shows the web-search card (998) for the typed query on the result page. */
    fun showWebSearch() {
        ThreadPools.mainExecutor.execute {
            searchResultView.resultAdapter.upsertCard(SearchCard.of(JumpData(searchResultView.jumpToBrowserText), 998, "WEB_SEARCH"))
            // The card is upserted first and the list sorted afterwards, so the web card's
            // position comes from the sort.
            searchResultView.resultAdapter.sortAndRefresh()
        }
    }

    fun getSearchZeroPage(): SearchZeroPage {
        return this.zeroPageView
    }

    /**
     * Delivered only while the result page is visible; otherwise the RAG result is dropped.
     */
    override fun setAiRageResult(result: AiRagResult?) {
        if (searchResultView != null && searchResultView.visibility == VISIBLE) {
            ThreadPools.mainExecutor.execute(SsmlImportTask(6, searchResultView, result))
        }
    }

    /**
     * The result page takes only a non-empty list, while a visible directed page is handed the
     * list even when it is null or empty; both may receive the same call.
     */
    override fun setAiSearchResult(results: List<*>?) {
        if ((searchResultView != null) && (searchResultView.visibility == VISIBLE)
        ) {
            if (results != null && !results.isEmpty()) {
                ThreadPools.mainExecutor.execute(SearchResultUpdater(searchResultView, results, 3))
            }
        }
        if ((directedBranchSearchResultPage != null) && (directedBranchSearchResultPage!!.visibility == VISIBLE)
        ) {
            ThreadPools.mainExecutor.execute(DirectedResultTask(directedBranchSearchResultPage, results, 1))
        }
    }

    /**
     * Local files go to a visible result page, and to a visible directed page only when its
     * searchType is 34.
     */
    override fun setLocalFiles(files: List<*>?) {
        if ((searchResultView != null) && (searchResultView.visibility == VISIBLE)
        ) {
            ThreadPools.mainExecutor.execute(SearchResultUpdater(searchResultView, files, 1))
        }
        if ((directedBranchSearchResultPage != null) && (directedBranchSearchResultPage!!.visibility == VISIBLE)
        ) {
            if (directedBranchSearchResultPage!!.searchType == 34) {
                ThreadPools.mainExecutor.execute(
                    DirectedResultTask(
                        directedBranchSearchResultPage, files, 0
                    )
                )
            }
        }
    }

    /**
     * This setter and the next two queue their work whether or not the result page is visible.
     */
    override fun setBastMatchResult(section: SearchSection?) {
        ThreadPools.mainExecutor.execute(SsmlImportTask(8, searchResultView, section))
    }

    override fun setSearchInAppResult(configs: List<*>?) {
        ThreadPools.mainExecutor.execute(SearchResultUpdater(searchResultView, configs, 2))
    }

    override fun setSuggestions(suggestions: List<*>?) {
        ThreadPools.mainExecutor.execute(SearchResultUpdater(searchResultView, suggestions, 0))
    }

    /**
     * Picks one target in order: the zero page when isZeroState, else a visible result page given
     * a non-empty list, else a visible directed page whose searchType is not 34, the type
     * setLocalFiles serves. The zero page is appended to directly, and the others through
     * SsmlImportTask kinds 7 and 3.
     */
    fun setNativeSearchResult(viewDataList: ArrayList<Any?>, isZeroState: Boolean) {
        Logger.i("SearchContainerView", "setNativeSearchResult")
        if (isZeroState) {
            zeroPageView.appendItems(viewDataList)
        } else if (((searchResultView != null) && (searchResultView.visibility == VISIBLE))
        ) {
            if (!viewDataList.isEmpty()) {
                ThreadPools.mainExecutor.execute(SsmlImportTask(7, searchResultView, viewDataList))
            }
        } else if ((directedBranchSearchResultPage != null) && (directedBranchSearchResultPage!!.visibility == VISIBLE)
        ) {
            if (directedBranchSearchResultPage!!.searchType != 34) {
                ThreadPools.mainExecutor.execute(SsmlImportTask(3, directedBranchSearchResultPage, viewDataList))
            }
        }
    }

    /** The search's result delivery (DispatchRunnable): setNativeSearchResult. */
    fun showResults(viewDataList: ArrayList<Any?>, isZeroState: Boolean) = setNativeSearchResult(viewDataList, isZeroState)

    /**
     * Only the first container of a non-null list is appended to the result page.
     */
    fun setWidgetSearchResult(widgets: MutableList<FinderContainer?>?) {
        if (widgets != null) {
            searchResultView.appendWidgets(widgets.get(0))
        }
    }

    /**
     * Unlike the other setters, posts straight onto the main executor's handler, and only for a
     * non-null result while the result page is visible.
     */
    fun setCpResult(result: AppFinderContainer?) {
        if ((searchResultView != null) && (searchResultView.visibility == VISIBLE)
        ) {
            if (result != null) {
                val importTask: Runnable = SsmlImportTask(9, searchResultView, result)
                ThreadPools.mainExecutor.handler.post(importTask)
            }
        }
    }

    final override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    /**
     * Undoes the NLP listener registration made in onFinishInflate.
     */
    final override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        NlpManager.instance.initListeners.remove(zeroPageListener)
    }

    /**
     * Regaining focus calls triggerLoopHint with start false, which can post task kind 5; losing
     * focus stops the carousel but leaves the hint shown.
     */
    final override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        Logger.debug("SearchContainerView", "onWindowFocusChanged hasFocus " + hasWindowFocus)
        if (hasWindowFocus) {
            triggerLoopHint("onWindowFocusChanged", false)
        } else {
            stopHintCarousel(false)
        }
    }

    /**
     * Both fields hold the same animator, and a non-null one gets a CallbackBridge to this view as
     * its callback; passing null clears both fields and leaves the old animator's callback
     * untouched.
     */
    fun setImeiAnimation(animation: SearchBarAnimator?) {
        this.imeiAnimation = animation
        this.hintCarousel = animation
        if (animation != null) {
            animation.callback = CallbackBridge(this)
        }
    }

    /**
     * Reacts only to show_user_survey_red_dot, turning the bar's AI state on when results are
     * hidden, as setZeroPageVisible does.
     */
    final override fun onSharedPreferenceChanged(sp: SharedPreferences?, key: String?) {
        if ("show_user_survey_red_dot" == key) {
            searchBar.updateAiState(searchResultView.visibility != VISIBLE)
        }
    }

    companion object {
        @JvmField
        val ZERO_VALUE: Int = 0

        /**
         * Writes 0 into every slot of the array getRules returns, one slot per rule verb, before
         * updateLayoutParams adds the new rules.
         */
        @JvmStatic
        fun clearRules(layoutParams: RelativeLayout.LayoutParams) {
            val rules: IntArray = layoutParams.getRules()
            for (i in rules.indices) {
                rules[i] = 0
            }
        }

        /**
         * type is written straight into params instead of through putParam, while from goes
         * through putParam as a string; onAiAnswerClick sends type 1.
         */
        @JvmStatic
        fun reportContentClick(type: Int, from: String) {
            val event = SearchboxClickEvent("searchbox_content_click")
            event.putParam("from", from)
            event.params["type"] = type
            event.report()
        }
    }
}
