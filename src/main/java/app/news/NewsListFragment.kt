/*
 * Shows one channel's feed in a RecyclerView. onCreateView uses the channel id to pick the loader,
 * margins, item decorations and layout manager, and onViewCreated starts the first load. Plain
 * channels load through loadNews and the ContentLoader. Game (when its tab switch is 2),
 * purun_live and tiktok_word load through loadCategory, which numbers each request so that only
 * the newest result is used. Both paths end in updateList, which trims, filters or seeds ad docs
 * per channel and then posts a full render or appends a range. checkExpose and
 * insertAdToCurrentList run after resume or load: the first reports impressions once per doc id,
 * the second places a single ad doc into both docs and adapter.items.
 */
package app.news

import app.cache.base.PlainSearchEvent
import android.content.Context
import android.text.TextUtils
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Doc
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.NewsDataResult
import com.mi.appfinder.ui.globalsearch.zeroPage.game.GameTabAdConfig
import com.mi.appfinder.ui.globalsearch.zeroPage.game.SubChannelTabView

import app.ads4.AdAppManager
import app.ads4.AdEventListener
import app.tracking.SuggestionLoader
import app.cache.base.BannerEvent
import app.cache.base.TabImp1Event
import app.cache.base.SSearchPageRequestEvent
import app.cache.base.TiktokContentTracer
import app.carousel.CarouselDecoration
import app.feed.FeedAdapter
import app.feed.KeyboardTouchListener
import app.feed.SpanLookup
import app.feed.NewsDefaults
import app.finder.dispatch.DispatchRunnable
import app.flags.FlagValueProvider
import app.flags.PlatformBridge
import app.tabscroll.GameCategories
import app.imagesearch.DispatchLambda
import app.lifecycle.LifecycleBinder
import app.overlay.SearchUtils
import app.adapter.extras.AppHelper
import app.finder.holder.TaskRunnable
import app.search.PeriodTimer
import app.search.config2.SearchPrefs
import app.ui.util.UiUtils
import camera.capture.ListenerAdapter
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.CategoryItem
import content.loader.ContentLoader
import content.loader.GameContentLoader
import content.loader.SportsContentLoader
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import java.util.Locale
import org.json.JSONObject
import logging.Logger

class NewsListFragment : Fragment() {

    lateinit var mRootView: View
    /**
     * The inner feed list. setupLayoutManager can replace its layout manager and, for tiktok_word,
     * its decorations whenever category or tiktokType changes.
     */
    lateinit var newsListRV: RecyclerView
    lateinit var gameCategoriesView: SubChannelTabView
    /**
     * Both stubs are inflated on first use and nulled in onDestroyView, so the next view inflates
     * fresh ones. errorView holds the empty-result page from showEmptyState, and emptyView holds
     * the failure page from showFailureState.
     */
    var emptyView: View? = null
    var errorView: View? = null
    /**
     * The selected purun_live sub-channel. It is restored from saved state, set by tab taps, or
     * defaulted to the first sub-channel in updateList, and loadNews passes it to loadCategory.
     */
    var sportsCid: String? = null
    var sportsName: String? = null
    /**
     * Read only by checkExpose, which reports it for purun_live when it is not empty.
     */
    var subChannelName: String? = null
    /**
     * Mirrors the feed by position: checkExpose maps visible adapter position i to docs[i]. The ad
     * path and the append path therefore insert into docs and adapter.items at the same index.
     */
    val docs = mutableListOf<Doc>()
    /**
     * Taken from the channel_id argument, or empty when there is none. Nearly every branch below
     * depends on it.
     */
    lateinit var mCurChannel: String
    /**
     * One-based rank: channel_position 0 gives 1. With no arguments the rank is -1, and with
     * arguments that lack the key Bundle.getInt returns 0, which gives 1.
     */
    var channelRank: Int = -1
    lateinit var adapter: FeedAdapter
    @JvmField
    var tabRefresher: ListenerAdapter? = null
    /**
     * Page counter for loadNews. A full load resets it to 1, each successful result increments it,
     * and an append requests pageIndex + 1. loadCategory sends it unchanged.
     */
    var pageIndex = 1
    /**
     * Cursor taken from the last result's data.nextPageUrl. loadCategory clears it on a full load.
     * A non-empty value is what lets loadNews page, and it keeps hasMore true.
     */
    var nextPageUrl: String? = null
    lateinit var contentLoader: ContentLoader
    var mContext: Context? = null
    // 刷新时间间隔 单位：毫秒
    val refreshIntervalMs = SearchPrefs.prefs.sharedPreferences.getInt("tab_refresh_time", 60) * 1000L
    /**
     * Game sub-tab id, starting at popular. updateList's ad seeding and setupLayoutManager's
     * three-column check both read it. The local of the same name in loadCategory shadows it.
     */
    var category = "popular"
    /**
     * Limits the no-more toast to one per list. Full loads reset it, in loadCategory and in
     * updateList.
     */
    var toastShown: Boolean = false
    /**
     * Computed by updateList from nextPageUrl and the channel, and cleared when a load returns
     * nothing more.
     */
    var hasMore: Boolean = true
    var pendingRefresh: Boolean = false
    var wordStyle: Int = 0

    val mainHandler = Handler(Looper.getMainLooper())
    var tiktokType: String? = null
    // The channel's title, entry source and page, sub-page flag, refresh tag, live info, load-more
    // switch and share link, which the channel render (TaskRunnable kind 21) hands to the adapter.
    var mChannelTitle: String? = null
    var mFromSource: String? = null
    var mFromPage: String? = null
    var mIsSubPage = false
    var mRefreshTag: String? = null
    var mLiveInfo: Any? = null
    var mLoadMoreDisabled = false
    var mNewsShareLink: String? = null
    /**
     * A full reload meant for mainHandler. onDestroyView removes any pending copy so it cannot run
     * against a destroyed view.
     */
    val refreshRunnable = Runnable { loadNews(null, false) }

    var loadTiming: PeriodTimer? = null
    /**
     * Set when a request starts and cleared by its result handler. It blocks a second full
     * loadNews and a second append loadCategory, and it holds back ad insertion.
     */
    var loadInProgress = false
    /** The game channel's refresh listener (TaggedDelegate kind 23) clears it when a load ends. */
    var isRefreshing: Boolean
        get() = loadInProgress
        set(value) { loadInProgress = value }
    /**
     * Decided per view in onCreateView from preferences, and switched off again in onDestroyView.
     */
    var adsEnabled = false
    /**
     * Holds at most one ad doc per view. adInserted is reset only in onViewCreated, so ads that
     * arrive after an insertion stay pending and are never placed.
     */
    var pendingAdDoc: Doc? = null
    var adInserted = false

    // 记录最后一次请求时间
    var lastRequestTime = 0L

    // 第一次 onResume 跳过刷新
    var firstResume = true

    /** The news page's ad listener: the first ad doc waits in pendingAdDoc until it fits in the list. */
    val lazyDelegate = lazy {
        object : AdEventListener {
            override fun onLoaded(tagId: String, adsList: List<*>) {
                // Only the first element is used. A null or empty list leaves pendingAdDoc null,
                // and insertAdToCurrentList then returns at once.
                pendingAdDoc = adsList.firstOrNull() as Doc?
                insertAdToCurrentList()
            }

            /**
             * Errors are ignored, so no ad is placed.
             */
            override fun onError(eCode: Int, tagId: String) {}
        }
    }
    /**
     * Doc ids already reported in this view. Each id is reported once, and onDestroyView clears
     * the list, so a recreated view reports again.
     */
    val exposedDocIds = ArrayList<String>()
    /**
     * One instance is added to the inner list here and to the enclosing RecyclerView found in
     * onViewCreated. onDestroyView detaches it from the outer one.
     */
    val scrollListener = NewsScrollListener(this, 0)
    private var outerRecyclerView: RecyclerView? = null
    /**
     * Incremented by each loadCategory call. A result whose captured number no longer matches this
     * value is discarded.
     */
    private var categoryRequestSeq = 0

    companion object {
        /**
         * Static, so every instance shares it. onResume recomputes it, so it reflects the fragment
         * that resumed last.
         */
        @JvmField
        var isTiktokSports = false
        var isSportsCategory: Boolean
            get() = isTiktokSports
            set(value) { isTiktokSports = value }
    }

    // The names the TikTok category listener (DispatchLambda kind 8) uses: the next page, the
    // selected type, its tab look, the docs, the layout and the first page's load.
    var pendingData: String?
        get() = nextPageUrl
        set(value) { nextPageUrl = value }
    var currentCategoryId: String?
        get() = tiktokType
        set(value) { tiktokType = value }
    var lastRequest: Any? = null
    val newsItems: MutableList<Doc>
        get() = docs
    fun updateCategory(type: String?) = updateTabBackground(type)
    fun prepareLoading(context: Context?) = setupLayoutManager(context)
    fun requestNews(refreshListener: RefreshListener?, subCategory: String?, isAppendLoad: Boolean) =
        loadCategory(refreshListener, subCategory, isAppendLoad)

    /**
     * Shows the no-content page when a full load returns nothing. The vs_news_error stub is
     * inflated once and given the empty picture, the empty text and a reload button that runs a
     * full loadNews.
     */
    fun showEmptyState() {
        if (errorView == null) {
            errorView = mRootView.findViewById<ViewStub>(R.id.vs_news_error)
                .inflate()
            errorView?.background = null
            errorView?.findViewById<ImageView>(R.id.iv_news_error)?.setImageResource(R.drawable.ic_empty_pic)
            errorView?.findViewById<TextView>(R.id.tv_news_error)?.setText(R.string.search_news_empty)
            errorView?.findViewById<TextView>(R.id.tv_news_retry_error)?.apply {
                setText(R.string.search_news_reload)
                setOnClickListener { loadNews(null, false) }
            }
        }
        newsListRV.visibility = View.GONE
        emptyView?.visibility = View.GONE
        errorView?.visibility = View.VISIBLE
    }

    /**
     * Reads arguments and preferences, builds the adapter, then sets up tabs, layout, touch
     * handling and the loader for the channel. gameTabMode must be read, and the adapter created,
     * before setupLayoutManager runs, because it checks the mode and passes the adapter to
     * SpanLookup.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mCurChannel = arguments?.getString("channel_id") ?: ""
        channelRank = arguments?.let { it.getInt("channel_position") + 1 } ?: -1
        Logger.debug("NewsListFragment", "onCreateView, channelId = $mCurChannel, channelRank = $channelRank")
        // Ads need the s_newstab_ads flag plus a title rule. all matches every channel and none
        // matches none. Any other value is a comma list: "game, shopping" enables the shopping
        // channel once each entry is trimmed.
        adsEnabled = SearchPrefs.prefs.sharedPreferences.getBoolean("s_newstab_ads", false) &&
            run { val tt = SearchPrefs.prefs.sharedPreferences.getString("s_newstab_tabtitle", "none") ?: "none";
                  if ("all" == tt) true else if ("none" == tt) false else tt.split(",").any{it.trim() == mCurChannel}
            }
        mRootView = inflater.inflate(R.layout.fragment_news_list, container, false)
        mRootView.findViewById<View>(R.id.srl_root).background = null
        mRootView.background = null
        val ctx = context as Context
        mContext = ctx

        newsListRV = mRootView.findViewById(R.id.rv_news_categories)
        gameCategoriesView = mRootView.findViewById(R.id.game_categories)

        // Game sub-tabs show only when categories exist and the tab switch is 2. A tap sets
        // category and adapter.subTab before loadCategory, so updateList seeds ads for that tab.
        if (mCurChannel == "game" && GameCategories.items.isNotEmpty() && SearchPrefs.getGameTabSwitch() == 2) {
            // 过滤最近标签：无最近游戏时不显示
            val displayCategories = if (AppHelper.getRecentGames().isEmpty()) {
                GameCategories.items.filter { it.id != "recent" }
            } else {
                GameCategories.items
            }
            gameCategoriesView.setCategories(displayCategories)
            gameCategoriesView.updateSelection(displayCategories.first())
            gameCategoriesView.visibility = View.VISIBLE
            gameCategoriesView.setOnCategorySelectedListener { item ->
                category = item.id
                adapter.subTab = item.id
                loadCategory(null, item.id, false)
            }
        } else if (mCurChannel == "purun_live") {
            gameCategoriesView.visibility = View.GONE
            // Restores the sub-channel saved by onSaveInstanceState. The tab bar stays hidden
            // until updateList receives sub-channels.
            sportsCid = savedInstanceState?.getString("sports_cid")
            sportsName = savedInstanceState?.getString("sports_name")
            gameCategoriesView.setOnCategorySelectedListener { item ->
                sportsCid = item.id
                sportsName = item.name
                loadCategory(null, item.id, false)
            }
        }
        else if (mCurChannel == "tiktok_word" && NewsCache.tiktokWords.size > 1) {
            // 有多个 TikTok 分类：显示 SubChannelTabView
            val tiktokCategories = NewsCache.tiktokWords
            gameCategoriesView.setCategories(tiktokCategories)
            tiktokType = tiktokCategories.first().id
            isTiktokSports = tiktokType == "tiktok_sports"
            gameCategoriesView.updateSelection(tiktokCategories.first())
            gameCategoriesView.visibility = View.VISIBLE
            gameCategoriesView.setOnCategorySelectedListener(DispatchLambda(8, this, ctx) as (CategoryItem) -> Unit)
            mRootView.post { updateTabBackground(tiktokType) }
        } else if (mCurChannel == "tiktok_word" && NewsCache.tiktokWords.size == 1) {
            // 只有一个 TikTok 分类：隐藏 SubChannelTabView，设置默认 tiktokType
            gameCategoriesView.visibility = View.GONE
            tiktokType = NewsCache.tiktokWords.first().id
            isTiktokSports = tiktokType == "tiktok_sports"
            mRootView.post { updateTabBackground(tiktokType) }
        }
        else {
            gameCategoriesView.visibility = View.GONE
        }
        adapter = FeedAdapter(ctx, mCurChannel)
        adapter.setFirstLoading(true)

        // The adapter is new, but category survives view recreation, so a recreated view keeps the
        // game tab chosen earlier.
        if (adapter.subTab != category) {
            adapter.subTab = category
        }

        adapter.subType = tiktokType

        // Defaults to mode 1. Modes 2 and 4 change the margins or add a decoration below, and mode
        // 4 also makes setupLayoutManager build a three-column grid.
        gameTabMode = SearchPrefs.prefs.sharedPreferences.getInt("gametab_mode", 1)
        wordStyle = SearchPrefs.getTiktokWordStyle()
        setupLayoutManager(ctx)
        newsListRV.adapter = adapter
        newsListRV.isNestedScrollingEnabled = true
        // The adapter's loading banner runs a full reload.
        adapter.loadingBanner = { loadNews(null, false) }
        newsListRV.addOnScrollListener(NewsScrollListener(this, 1))

        val clickRef = kotlin.jvm.internal.Ref.FloatRef()
        newsListRV.setOnTouchListener(KeyboardTouchListener(1, clickRef, this))

        // Item touch listeners see events in the order they were added, so TouchSlopInterceptor
        // gets each touch before ScrollTracker.
        val parentTouchInterceptor = TouchSlopInterceptor(this)
        newsListRV.addOnItemTouchListener(parentTouchInterceptor)
        newsListRV.addOnItemTouchListener(ScrollTracker())

        val params = newsListRV.layoutParams as ConstraintLayout.LayoutParams
        // Right-to-left layouts put the even items in the right column, so their gap is on the left.
        val isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
        // Each channel gets its horizontal margins, any extra decoration, and the loader used by
        // loadNews and loadCategory. purun_live must get SportsContentLoader because loadCategory
        // casts to it without a check. Only game gets GameContentLoader, which the other channels'
        // category loads rely on.
        val loader: ContentLoader = when (mCurChannel) {
            "game" -> {
                when (gameTabMode) {
                    2 -> {
                        params.marginStart = SearchUtils.dpToPx(12f, ctx)
                        params.marginEnd = SearchUtils.dpToPx(12f, ctx)
                    }
                    4 -> {
                        newsListRV.addItemDecoration(CarouselDecoration(ctx, this))
                    }
                    else -> {
                        params.marginStart = SearchUtils.dpToPx(16f, ctx)
                        params.marginEnd = SearchUtils.dpToPx(16f, ctx)
                    }
                }
                GameContentLoader()
            }
            "purun_live" -> {
                // Sports cards run edge to edge, with 0 dp on both sides.
                params.marginStart = SearchUtils.dpToPx(0f, ctx)
                params.marginEnd = SearchUtils.dpToPx(0f, ctx)
                SportsContentLoader()
            }
            "shopping" -> {
                newsListRV.addItemDecoration(GridSpacingDecoration(ctx, isRtl))
                params.marginStart = SearchUtils.dpToPx(8f, ctx)
                params.marginEnd = SearchUtils.dpToPx(8f, ctx)
                PlatformBridge(7)
            }
            "ai_tools" -> {
                newsListRV.addItemDecoration(ItemSpacingDecoration(ctx, 1))
                params.marginStart = SearchUtils.dpToPx(10f, ctx)
                params.marginEnd = SearchUtils.dpToPx(10f, ctx)
                FlagValueProvider(7)
            }
            "bigo" -> {
                newsListRV.addItemDecoration(ItemSpacingDecoration(ctx, 0))
                params.marginStart = SearchUtils.dpToPx(12f, ctx)
                params.marginEnd = SearchUtils.dpToPx(12f, ctx)
                FlagValueProvider(7)
            }
            else -> {
                params.marginStart = SearchUtils.dpToPx(16f, ctx)
                params.marginEnd = SearchUtils.dpToPx(16f, ctx)
                FlagValueProvider(7)
            }
        }
        // Assigned only here. loadNews and loadCategory both read it, so neither may run before
        // onCreateView.
        contentLoader = loader
        newsListRV.addOnScrollListener(scrollListener)

        lifecycle.addObserver(LifecycleBinder(this, 1))
        return mRootView
    }

    /**
     * Releases view-bound state so a recreated view starts clean. The ad is dropped and ads are
     * turned off until onCreateView reads the preferences again. Impressions can then be reported
     * again, the stubs are re-inflated from the new root, and the shared scroll listener leaves
     * the outer list.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mainHandler.removeCallbacks(refreshRunnable)
        loadTiming = null
        pendingAdDoc = null
        adsEnabled = false
        exposedDocIds.clear()
        errorView = null
        emptyView = null
        outerRecyclerView?.removeOnScrollListener(scrollListener)
        outerRecyclerView = null
    }

    override fun onPause() {
        super.onPause()
        // adapter is lateinit, so the banner is touched only once it is assigned.
        if (::adapter.isInitialized) {
            adapter.setBannerVisible(false)
        }
    }

    /**
     * Chooses whether to reload. The first resume follows the load from onViewCreated, a return
     * from background reloads only after refreshIntervalMs, and a return from a channel switch
     * keeps the list.
     */
    override fun onResume() {
        super.onResume()
        if (firstResume) {
            // 第一次 onResume 跳过刷新，因为 onViewCreated 已经初始化了数据
            firstResume = false
        } else if (isFromBackground) {
            // 从后台切回，检查刷新间隔
            val elapsed = System.currentTimeMillis() - stopTime
            // With the default 60 s interval, a return after 90000 ms reloads and a return after
            // 30000 ms does not.
            if (elapsed >= refreshIntervalMs) {
                Logger.debug("NewsListFragment", "on resume from background, elapsed=${elapsed}ms >= ${refreshIntervalMs}ms, trigger passive refresh")
                loadNews(null, false)
            } else {
                Logger.debug("NewsListFragment", "on resume from background, elapsed=${elapsed}ms < ${refreshIntervalMs}ms, skip refresh")
            }
            // Cleared so that a later channel switch back, with no onStop in between, is not taken
            // for a return from background.
            isFromBackground = false
        } else {
            // 频道切换回来
            Logger.debug("NewsListFragment", "on resume from channel switch, skip refresh")
        }
        // Recomputed on every resume because the flag is shared with other instances that may have
        // changed it.
        isTiktokSports = mCurChannel == "tiktok_word" && tiktokType == "tiktok_sports"
        // Posting defers the check until onResume has returned and the lifecycle is RESUMED, which
        // checkExpose requires. It also runs after the pending layout pass.
        view?.post { checkExpose() }
        view?.post { insertAdToCurrentList() }
        if (::adapter.isInitialized) {
            adapter.setBannerVisible(true)
            adapter.recyclerView?.post(DispatchRunnable(adapter, 25))
        }
    }

    // 保存当前体育子频道信息
    override fun onSaveInstanceState(outState: Bundle) {
        if (::mCurChannel.isInitialized && mCurChannel == "purun_live") {
            sportsCid?.let { outState.putString("sports_cid", it) }
            sportsName?.let { outState.putString("sports_name", it) }
        }
    }

    var isFromBackground = false
    var stopTime = 0L
    /**
     * Records when the fragment stopped, for onResume's interval check.
     */
    override fun onStop() {
        super.onStop()
        isFromBackground = true
        stopTime = System.currentTimeMillis()
    }

    /**
     * 显示加载失败页面，带插画和重试按钮。
     */
    fun showFailureState() {
        if (emptyView == null) {
            emptyView = mRootView.findViewById<ViewStub>(R.id.vs_news_empty).inflate()
            emptyView?.findViewById<TextView>(R.id.tv_news_retry_empty)?.setOnClickListener {
                loadNews(null, false)
            }
        }
        val ctx = context
        val networkAvailable = ctx != null && !com.bumptech.glide.c_2.isInternetAvailable(ctx)
        emptyView?.findViewById<ImageView>(R.id.iv_news_empty)?.apply {
            setImageResource(if (networkAvailable) R.drawable.ic_error_404 else R.drawable.no_network)
        }
        emptyView?.findViewById<TextView>(R.id.tv_news_empty)?.apply {
            setText(if (networkAvailable) R.string.search_news_error else R.string.search_news_server)
        }
        emptyView?.findViewById<TextView>(R.id.tv_news_retry_empty)?.setText(R.string.search_news_retry)
        newsListRV.visibility = View.GONE
        errorView?.visibility = View.GONE
        emptyView?.visibility = View.VISIBLE
        SuggestionLoader.updateOnMainThread(PlainSearchEvent("s_search_page_failure").apply {
            putParam("channel_type", mCurChannel)
        }, false, false, 3)
    }

    /**
     * 检查当前可见的列表项并上报曝光。
     */
    fun checkExpose() {
        val layoutManager = newsListRV.layoutManager ?: return
        // Exposure is only counted while the fragment is resumed and the list is idle.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
        if (newsListRV.scrollState != RecyclerView.SCROLL_STATE_IDLE) return
        val first: Int
        val last: Int
        // GridLayoutManager extends LinearLayoutManager, so the grids set by setupLayoutManager
        // take this branch. A staggered grid uses the smallest first and the largest last span
        // positions: [4, 5] and [8, 9] give 4..9.
        if (layoutManager is LinearLayoutManager) {
            first = layoutManager.findFirstVisibleItemPosition()
            last = layoutManager.findLastVisibleItemPosition()
        } else if (layoutManager is StaggeredGridLayoutManager) {
            first = layoutManager.findFirstVisibleItemPositions(null).minOrNull() ?: -1
            last = layoutManager.findLastVisibleItemPositions(null).maxOrNull() ?: -1
        } else {
            return
        }
        // -1 means nothing is laid out, so there is nothing to report.
        if (first == -1 || last == -1) return
        Logger.debug("checkExpose", "First: $first, Last: $last")
        for (i in first..last) {
            val itemView = layoutManager.findViewByPosition(i)
            val visible = if (itemView != null) {
                val rect = Rect()
                itemView.getGlobalVisibleRect(rect) && !rect.isEmpty
            } else {
                null
            }
            if (visible != true) {
                Logger.debug("checkExpose", "Item $i is not visible")
                continue
            }
            // Positions beyond docs, such as a footer, have no doc and are skipped.
            val doc = docs.getOrNull(i) ?: continue
            var trackType = 3
            // Tab-level reporting needs the channel to equal BannerEvent.lastValue and to appear
            // in the channel cache. tab_imp_1 goes out once per channel while reportedChannels
            // holds it, and the TikTok event once per type while pendingEvents holds it.
            if (mCurChannel.isNotEmpty() && BannerEvent.lastValue == mCurChannel
                && NewsChannelManager.channelCache?.any { it.id == mCurChannel } == true
            ) {
                // 每个频道只上报一次 tab 曝光
                if (!TabImp1Event.reportedChannels.contains(mCurChannel)) {
                    val event = TabImp1Event("tab_imp_1")
                    event.putParam("channel_type", mCurChannel)
                    event.put("channel_rank", channelRank)
                    event.put("tiktok_word_style", SearchPrefs.getTiktokWordStyle())
                    event.put("tiktok_user_config", SearchPrefs.getTiktokUserConfig())
                    event.putParam("searchbox_location", SearchPrefs.getSearchboxLocation().toString())
                    event.putParam("real_searchbox_location", SearchPrefs.getRealSearchboxLocation().toString())
                    SuggestionLoader.updateOnMainThread(event, false, false, 3)
                    TabImp1Event.reportedChannels.add(mCurChannel)
                }
                if (mCurChannel == "purun_live") {
                    val name = subChannelName ?: ""
                    if (name.isNotEmpty()) {
                        androidx.activity.x_2.trackSportCategory(name)
                    }
                }
                if (mCurChannel == "tiktok_word") {
                    // A null tiktokType is reported as trending.
                    val type = tiktokType ?: "trending"
                    if (!TiktokContentTracer.pendingEvents.contains(type)) {
                        val event = TiktokContentTracer()
                        event.put("action", 1)
                        event.putParam("tiktok_type", type)
                        event.put("tiktok_word_style", SearchPrefs.getTiktokWordStyle())
                        SuggestionLoader.updateOnMainThread(event, false, false, 3)
                        TiktokContentTracer.pendingEvents.add(type)
                    }
                }
            }
            // Docs without an id are never reported.
            val docId = doc.docId ?: continue
            if (!exposedDocIds.contains(docId)) {
                val impTrackUrl = doc.impTrackUrl ?: emptyList()
                // Reports the impression URLs together with the doc's VISIBLE beacons, then the
                // track call.
                NewsUtils.reportImpressions(impTrackUrl + (doc.filterBeacons("VISIBLE") ?: emptyList()))
                // tiktok video keeps type 3, tiktok_sports gets 4, and every other case gets 1.
                if (!(mCurChannel == "tiktok_word" && tiktokType == "video")) {
                    trackType = if (mCurChannel == "tiktok_word" && tiktokType == "tiktok_sports") 4 else 1
                }
                NewsUtils.reportTrackUrls(trackType, doc.impTrack, true)
                exposedDocIds.add(docId)
                Logger.debug("checkExpose", "Item $docId is exposed")
            } else {
                Logger.debug("checkExpose", "Item $docId has been exposed")
            }
        }
    }

    /**
     * 将待插入的广告卡片插入当前列表。
     */
    fun insertAdToCurrentList() {
        if (adInserted) return
        val adDoc = pendingAdDoc ?: return
        val size = docs.size
        Logger.debug("NewsListFragment", "getSafeAdPosition: listSize = $size")
        var position = SearchPrefs.prefs.sharedPreferences.getInt("s_newstab_adposition", 5)
        // An out-of-range preference falls back. With 3 docs and a position of 8, minOf(5, 3)
        // gives 3. With no docs the result is -1 and nothing happens.
        if (position < 0 || position > size) {
            position = if (size > 0) minOf(5, size) else -1
        }
        // While a load runs, the ad stays pending for a later call, such as the one posted from
        // onResume.
        if (position == -1 || loadInProgress) return
        Logger.debug("NewsListFragment", "insertAdToCurrentList: position = $position")
        val itemCount = adapter.items.size
        // The position is checked against docs but placed against adapter.items. If the adapter
        // has more items than the position, the ad goes there; otherwise it is appended at
        // itemCount. coerceIn keeps each index inside its own list.
        if (itemCount > position) {
            val items = adapter.items
            items.add(position.coerceIn(0, items.size), adDoc)
            docs.add(position.coerceIn(0, docs.size), adDoc)
            adapter.notifyItemInserted(position)
        } else {
            if (itemCount <= 0) {
                Logger.debug("NewsListFragment", "insertAdToCurrentList: adapter is empty, skip")
                return
            }
            val items = adapter.items
            items.add(itemCount.coerceIn(0, items.size), adDoc)
            docs.add(itemCount.coerceIn(0, docs.size), adDoc)
            adapter.notifyItemInserted(itemCount)
        }
        // Setting these makes every later call return at the first check until onViewCreated
        // resets adInserted.
        adInserted = true
        pendingAdDoc = null
    }

    /**
     * Picks the layout for the current channel, game tab and TikTok type. It is called from
     * onCreateView and through prepareLoading, so it must cope with being called again.
     */
    fun setupLayoutManager(context: Context?) {
        // Stops any running scroll before the layout manager is replaced.
        newsListRV.stopScroll()
        // Game mode 4 uses a three-column grid that SpanLookup sizes, except on the recent tab.
        if (gameTabMode == 4 && mCurChannel == "game" && category != "recent") {
            val manager = GridLayoutManager(context, 3)
            manager.spanSizeLookup = SpanLookup(adapter, 3, null)
            newsListRV.layoutManager = manager
            return
        }
        // TikTok video uses a two-column staggered grid with 16 dp margins. The layout params are
        // set again so the margin change takes effect.
        if (mCurChannel == "tiktok_word" && tiktokType == "video") {
            val manager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            val params = newsListRV.layoutParams as ConstraintLayout.LayoutParams
            if (context != null) {
                params.marginStart = SearchUtils.dpToPx(16f, context)
                params.marginEnd = SearchUtils.dpToPx(16f, context)
            }
            newsListRV.layoutParams = params
            newsListRV.layoutManager = manager
            // This loop ends only because each removal lowers itemDecorationCount. Clearing
            // first means switching TikTok types never stacks spacing decorations.
            while (newsListRV.itemDecorationCount > 0) {
                newsListRV.removeItemDecorationAt(0)
            }
            newsListRV.addItemDecoration(SpacingItemDecoration(UiUtils.dpToPx(6), UiUtils.dpToPx(12), 2))
            return
        }
        // TikTok sports uses a single column with no decorations.
        if (mCurChannel == "tiktok_word" && tiktokType == "tiktok_sports") {
            while (newsListRV.itemDecorationCount > 0) {
                newsListRV.removeItemDecorationAt(0)
            }
            newsListRV.layoutManager = GridLayoutManager(context, 1)
            return
        }
        // Other TikTok types drop any decorations left by video, then fall through to the default
        // grid.
        if (mCurChannel == "tiktok_word") {
            while (newsListRV.itemDecorationCount > 0) {
                newsListRV.removeItemDecorationAt(0)
            }
        }
        // The default is a two-column grid whose span sizes come from NewsSpanSizeLookup.
        val manager = GridLayoutManager(context, 2)
        manager.spanSizeLookup = NewsSpanSizeLookup(this)
        newsListRV.layoutManager = manager
    }

    /**
     * adInserted is reset so the new view can take one ad. Shopping with cached goods renders them
     * at once as page 1 with no request; every other case runs a full loadNews.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adInserted = false
        Logger.debug("NewsListFragment", "onViewCreated, channel = $mCurChannel")
        // The tag is vp_page_ plus channel_position. With no arguments it becomes vp_page_null.
        view.tag = "vp_page_" + arguments?.getInt("channel_position")
        if (mCurChannel == "shopping" && AdAppManager.cachedGoods.isNotEmpty()) {
            pageIndex = 1
            val initData = com.mi.appfinder.ui.globalsearch.zeroPage.bean.Data(AdAppManager.cachedGoods, null, null, null, null)
            updateList(NewsDataResult(initData, null), false)
        } else {
            loadNews(null, false)
        }
        // 找到外部的 RecyclerView 并添加滚动监听
        var parent: ViewParent? = requireView().parent
        while (parent != null && parent !is RecyclerView) {
            parent = parent.parent
        }
        outerRecyclerView = parent as? RecyclerView
        outerRecyclerView?.addOnScrollListener(
            scrollListener
        )
    }

    /**
     * Runs a full load or an append for plain channels and hands category channels to
     * loadCategory. Its coroutine is tied to the view's lifecycle, so a destroyed view cancels it
     * before the result is handled.
     */
    fun loadNews(refreshListener: RefreshListener?, isAppendLoad: Boolean) {
        Logger.debug("NewsListFragment", "start query hot news, channel = $mCurChannel")
        // mContext is set in onCreateView, so an earlier call does nothing.
        val ctx = mContext ?: return
        // 防重复请求：非分页模式下，如果正在加载，跳过
        if (loadInProgress && !isAppendLoad) {
            Logger.debug("NewsListFragment", "skip duplicate load, channel = $mCurChannel")
            refreshListener?.onRefresh()
            return
        }
        // Game with tab switch 2, purun_live, and tiktok_word with a type all page by category.
        // TikTok without a type falls through to the plain path.
        if (SearchPrefs.getGameTabSwitch() == 2 && mCurChannel == "game") {
            loadCategory(refreshListener, category, false)
            return
        }
        if (mCurChannel == "purun_live") {
            loadCategory(refreshListener, sportsCid, false)
            return
        }
        if (mCurChannel == "tiktok_word") {
            val type = tiktokType
            if (type != null) {
                loadCategory(refreshListener, type, isAppendLoad)
                return
            }
        }
        lastRequestTime = System.currentTimeMillis()
        loadInProgress = true
        // Restores the adapter's more-flag before a new append.
        if (isAppendLoad && !adapter.hasMore) adapter.setHasMore(true)
        viewLifecycleOwner.lifecycleScope.launch {
            val result = try {
                // An append with no cursor becomes a full first-page load, and pageIndex resets to
                // 1.
                if (isAppendLoad && !nextPageUrl.isNullOrEmpty()) {
                    awaitNews { contentLoader.queryContent(mCurChannel, pageIndex + 1, nextPageUrl, null, it, lastRequestTime) }
                } else {
                    pageIndex = 1
                    awaitNews { contentLoader.queryContent(mCurChannel, pageIndex, null, null, it, lastRequestTime) }
                }
            } catch (e: Exception) {
                Logger.error("NewsListFragment", "Error fetching news: ${e.message}")
                null
            }
            // loadInProgress is cleared before the listener runs, so a refresh started from the
            // listener is not treated as a duplicate.
            loadInProgress = false
            refreshListener?.onRefresh()
            // A failed append keeps the current list silently. A failed full load shows the
            // failure page.
            if (result != null) {
                pageIndex++
                updateList(result, isAppendLoad)
            } else if (!isAppendLoad) {
                showFailureState()
            }
        }
    }

    /**
     * Loads a sub-category for game, purun_live or tiktok_word. Each call outdates earlier ones
     * through categoryRequestSeq, so a quick tab switch shows only the last tab's result.
     */
    fun loadCategory(refreshListener: RefreshListener?, subCategory: String?, isAppendLoad: Boolean) {
        // 幂等：分页模式下跳过重复加载
        if (loadInProgress && isAppendLoad) {
            Logger.debug("NewsListFragment", "skip duplicate append load, channel = $mCurChannel, category = $subCategory")
            refreshListener?.onRefresh()
            return
        }
        // A null sub-category is sent as an empty string.
        var category = ""
        if (subCategory != null) {
            category = subCategory
        }
        // 非分页模式：重置状态（toastShown、hasMore、nextPageUrl）
        if (!isAppendLoad) {
            nextPageUrl = null
            hasMore = true
            toastShown = false
        }
        loadInProgress = true
        lastRequestTime = System.currentTimeMillis()
        // updateList reads this start time to record how long the tiktok_sports first page took.
        if (tiktokType == "tiktok_sports") sportsStartTime = System.currentTimeMillis()
        val seq = ++categoryRequestSeq
        // Clears the load flag, notifies the listener, then renders the result or, on a failed
        // full load, shows the failure page.
        val onLoaded = { result: NewsDataResult? ->
            loadInProgress = false
            refreshListener?.onRefresh()
            if (result != null) {
                updateList(result, isAppendLoad)
            } else if (!isAppendLoad) {
                showFailureState()
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            val result = try {
                // Each channel pages its categories through its own loader; an unknown one gets no
                // result.
                awaitNews { callback ->
                    when (mCurChannel) {
                        "purun_live" -> (contentLoader as SportsContentLoader).queryByCategory(mCurChannel, pageIndex, nextPageUrl, null, callback, category, lastRequestTime)
                        "tiktok_word" -> NewsUtils.queryHotNews(mCurChannel, pageIndex, nextPageUrl, null, callback, category, lastRequestTime, null)
                        else -> (contentLoader as? GameContentLoader)?.queryNewsContent(mCurChannel, pageIndex, nextPageUrl ?: "", null, callback, category, lastRequestTime)
                            ?: callback.onError(-1)
                    }
                }
            } catch (e: Exception) {
                Logger.error("NewsListFragment", "Error fetching news: ${e.message}")
                null
            }
            // A newer loadCategory has started since this one. The result is discarded, the
            // listener is still notified, and loadInProgress is left for the newer request's
            // handler to clear.
            if (seq != categoryRequestSeq) {
                refreshListener?.onRefresh()
                return@launch
            }
            onLoaded(result)
        }
    }

    /** Runs [query] with a callback and resumes with its page, or null on an error code. */
    private suspend fun awaitNews(query: (NewsDataCallback) -> Unit): NewsDataResult? =
        suspendCancellableCoroutine { continuation ->
            query(object : NewsDataCallback {
                override fun onError(i: Int) {
                    // The isActive check means only the first callback counts. A second callback,
                    // or one that comes after the view's scope was cancelled, is ignored rather
                    // than resuming twice.
                    if (continuation.isActive) continuation.resume(null)
                }

                override fun onNewsData(newsDataResult: NewsDataResult, j: Long) {
                    if (continuation.isActive) continuation.resume(newsDataResult)
                }
            })
        }

    /**
     * Applies one page of results. Each channel's trimming, filtering and ad seeding runs first,
     * then the list is rendered through a posted task on a full load, or appended on an append.
     */
    fun updateList(result: NewsDataResult, isAppendLoad: Boolean) {
        Logger.debug("NewsListFragment", "updateList: channel = $mCurChannel, category = $category")
        var newItems: MutableList<Doc> = if (!result.data?.docs.isNullOrEmpty()) {
            // The cast makes no copy. Later writes to newItems, such as the game ad slots, also
            // change result.data.docs, and the render task later receives that same result.
            result.data?.docs as MutableList<Doc>
        } else {
            ArrayList()
        }
        // A full load with no docs shows the empty page and leaves the state unchanged.
        if (newItems.isEmpty() && !isAppendLoad) {
            showEmptyState()
            return
        }

        // An append with no docs ends paging. The footer goes away, and the no-more toast appears
        // once until the next full load resets toastShown.
        if (newItems.isEmpty()) {
            hasMore = false
            adapter.setHasMore(false)
            adapter.setFooterEnabled(false)
            if (!toastShown) {
                Toast.makeText(context, R.string.search_news_no_more, Toast.LENGTH_SHORT).show()
                toastShown = true
            }
            return
        }

        // purun_live treats fewer than two docs as no content. A full load shows the empty page;
        // an append just stops paging.
        if (mCurChannel == "purun_live" && newItems.getOrNull(1) == null && !isAppendLoad) {
            hasMore = false
            adapter.setFooterEnabled(false)
            showEmptyState()
            return
        } else if (mCurChannel == "purun_live" && newItems.getOrNull(1) == null) {
            hasMore = false
            adapter.setFooterEnabled(false)
            return
        }

        val seeMoreUrl = result.data?.seeMoreUrl
        val nextPageUrl = result.data?.nextPageUrl
        this.nextPageUrl = nextPageUrl

        // 更新数据状态
        hasMore = if (!nextPageUrl.isNullOrEmpty()) {
            true
        } else when (mCurChannel) {
            "squid", "opera", "nuvista" -> true
            else -> false
        }

        // 有数据：显示内容区域，隐藏空状态/错误状态
        newsListRV.visibility = View.VISIBLE
        emptyView?.visibility = View.GONE
        errorView?.visibility = View.GONE

        if (mCurChannel == "tiktok_word") {
            if (tiktokType == "tiktok_sports") {
                // 去掉缺少有效对阵信息的比赛卡片
                val filtered = newItems.filter {
                    val teams = it.matchInfo?.teams
                    it.style != 619 || (teams != null && teams.size >= 2)
                }.toMutableList()
                if (filtered.size != newItems.size) {
                    Logger.debug("NewsListFragment", "updateList: worldcup drop invalid docs, before=${newItems.size}, after=${filtered.size}")
                    newItems = filtered
                }
            }
            // 最多保留 10 条，tiktok_sports 保留最后一个 620 卡片
            if (newItems.size > 10) {
                val moreIt = if (tiktokType == "tiktok_sports")
                    newItems.findLast { it.style == 620 }
                else
                    null
                newItems = newItems.filter { it.style != 620 }.take(10).toMutableList()
                if (moreIt != null) newItems.add(moreIt)
            }
            // When the result offers a moreAction and no 620 card is left, a blank 620 card is
            // appended.
            if (tiktokType == "tiktok_sports" && result.data?.moreAction != null
                && newItems.none { it.style == 620 }
            ) {
                newItems.add(Doc.create(620, null))
            }
        } else if (mCurChannel == "game") {
            // newItems becomes a view of the first 20, so the ad slot writes below also land in
            // the backing list.
            if (newItems.size > 20) {
                newItems = newItems.subList(0, 20)
            }

            if (category == "popular" && !isAppendLoad) {
                // 从缓存获取广告数据，替换指定位置起的列表项
                val cachedGameList = AdAppManager.goods
                Logger.debug("NewsListFragment", "updateList: docs_size = ${newItems.size}, cachedGameList_size = ${cachedGameList.size}")
                if (newItems.isNotEmpty() && cachedGameList.isNotEmpty()) {
                    // Cached goods overwrite slots from position p to the end of the list. With 20
                    // docs, p = 18 and 5 goods, only slots 18 and 19 are replaced.
                    var p = SearchPrefs.prefs.sharedPreferences.getInt("rc_tab_game_icon_ads_position", 1)
                    if (p >= 0 && p < newItems.size) {
                        // 将广告数据逐条放到指定位置起的列表项，直到列表末尾
                        for (v in cachedGameList) {
                            Logger.debug("NewsListFragment", "updateList: position = $p, doc-ad = $v")
                            newItems[p] = v as Doc
                            p++
                            if (p >= newItems.size) {
                                break
                            }
                        }
                    }
                }
            } else if (category != "recent" && !isAppendLoad) {
                // 其他分类：按 s_game_tab_ads 配置放置广告数据
                val gameCachedGameList = AdAppManager.goods
                // 读取 s_game_tab_ads 配置
                val adsConfigStr = SearchPrefs.prefs.sharedPreferences.getString("s_game_tab_ads", "")
                // A missing or unparsable config gives the default GameTabAdConfig, and a
                // requestNumber of 0 or less places no ads.
                val config = if (adsConfigStr.isNullOrEmpty()) GameTabAdConfig() else try {
                    JSONObject(adsConfigStr).let { GameTabAdConfig(requestNumber = it.optInt("request_number", 0), showLocation = it.optInt("show_location", 0)) }
                } catch (e: Exception) {
                    Logger.error("NewsListFragment", "parseGameTabAds error: ${e.message}"); GameTabAdConfig()
                }
                if (newItems.isNotEmpty() && gameCachedGameList.isNotEmpty() && config.requestNumber > 0) {
                    var showLoc = config.showLocation
                    // Up to requestNumber goods overwrite slots from showLocation onward. With
                    // requestNumber 2, showLocation 3 and 5 goods, slots 3 and 4 are replaced.
                    if (showLoc >= 0 && showLoc < newItems.size) {
                        val nums = config.requestNumber
                        for ((cb, v) in gameCachedGameList.withIndex()) {
                            newItems[showLoc++] = v as Doc
                            if (cb + 1 == nums || showLoc >= newItems.size) break
                        }
                    }
                }
            }
        }

        // tiktok_sports 首次加载：记录加载耗时
        if (mCurChannel == "tiktok_word" && tiktokType == "tiktok_sports" && !isAppendLoad) {
            loadTiming = PeriodTimer().also {
                it.startRealtime = SystemClock.elapsedRealtime()
                it.elapsedTime = (System.currentTimeMillis() - sportsStartTime).coerceAtLeast(0L)
            }
        }
        // 更新子频道分类列表并选中当前项
        if (mCurChannel == "purun_live" && !isAppendLoad) {
            // Shows the sub-channel tabs. A saved sportsCid stays selected if it is still offered;
            // otherwise the first sub-channel is selected and recorded.
            val categories = result.data?.subChannels
            if (!categories.isNullOrEmpty()) {
                gameCategoriesView.setCategories(categories)
                val firstTab = if (sportsCid != null) {
                    categories.firstOrNull { it.id == sportsCid } ?: categories.first()
                } else {
                    categories.first().also { sportsCid = it.id; sportsName = it.name }
                }
                gameCategoriesView.updateSelection(firstTab)
                gameCategoriesView.visibility = View.VISIBLE
            }
            // 记录当前子频道名称
            val cur = sportsName ?: categories?.firstOrNull()?.name ?: ""
            if (cur.isNotEmpty()) subChannelName = cur
        }

        // Reports how long the channel took to show content and to return it, then removes the
        // timer, so each timer is reported once.
        val timer = NewsUtils.channelTimers[mCurChannel]
        if (timer != null) {
            if (timer.startTime > 0 && System.currentTimeMillis() > timer.startTime) {
                val duration = System.currentTimeMillis() - timer.startTime
                val ch2 = mCurChannel
                val cal = duration.toString()
                SuggestionLoader.updateOnMainThread(SSearchPageRequestEvent().apply { putParam("channel_type", ch2); putParam("content_show_time", cal) }, false, false, 3)
            }
            if (timer.contentReturnTime > 0) {
                val duration = System.currentTimeMillis() - timer.contentReturnTime
                val ch2 = mCurChannel
                val cal = duration.toString()
                SuggestionLoader.updateOnMainThread(SSearchPageRequestEvent().apply { putParam("channel_type", ch2); putParam("content_return_time", cal) }, false, false, 3)
            }
            NewsUtils.channelTimers.remove(mCurChannel)
        }
        newsListRV.visibility = View.VISIBLE

        // 首次加载时清空列表
        if (!isAppendLoad) {
            toastShown = false
            docs.clear()
        } else {
            // 加载更多：更新已有的 615 卡片，并去掉新结果中的 615 卡片
            if (mCurChannel == "purun_live") {
                // On purun_live appends, a new 615 card replaces the existing one only when its
                // matchInfo differs. 615 cards are then dropped from the new page, so the list
                // keeps a single one.
                val realMatch = newItems.firstOrNull { it.style == 615 }
                if (realMatch != null) {
                    val items = adapter.items
                    val i = items.indexOfFirst { it.style == 615 }
                    if (i >= 0 && items[i].matchInfo != realMatch.matchInfo) {
                        items[i] = realMatch
                        adapter.notifyItemChanged(i)
                    }
                }
                newItems = newItems.filter { it.style != 615 }.toMutableList()
            }
        }
        docs.addAll(newItems)
        if (!isAppendLoad) {
            // A full load renders through the posted TaskRunnable (kind 21). An append inserts at
            // the end of the adapter and then notifies that range.
            newsListRV.post(TaskRunnable(this, seeMoreUrl, result, 21))
            // 标记频道已加载
            NewsDefaults.emptyNewsCard.markChannelLoaded(mCurChannel)
        } else {
            // Appends go to the end of adapter.items and are notified as one range. The footer
            // follows hasMore, fresh banners refresh the header, and exposure is checked after
            // layout.
            val size = adapter.items.size
            adapter.items.addAll(size, newItems)
            adapter.notifyItemRangeInserted(size, newItems.size)
            adapter.setFooterEnabled(hasMore)
            val banners = result.data?.banners
            if (!banners.isNullOrEmpty()) {
                FeedAdapter.refreshHeader(adapter, banners.toMutableList())
            }
            // loadMore 后延迟检查曝光
            newsListRV.post { checkExpose() }
        }
    }

    /**
     * Set by loadCategory for tiktok_sports requests and read by updateList to time the first
     * page.
     */
    var sportsStartTime = 0L
    /**
     * Read from gametab_mode in onCreateView, before setupLayoutManager checks it.
     */
    var gameTabMode: Int = 0

    /**
     * Walks up from this fragment's view to the first ancestor whose subtree holds tab_content,
     * and does nothing without a view or a match. tiktok_sports layers the tios bitmap, with
     * gravity 55 as given, over the gradient; every other type gets the gradient alone.
     */
    fun updateTabBackground(type: String?) {
        val tabContent = view?.let { v ->
            var p: ViewParent? = v.parent; var result: View? = null
            while (p != null) { if (p is View) { val f = p.findViewById<View>(R.id.tab_content); if (f != null) { result = f; break } }; p = p.parent }
            result
        } ?: return
        if (type == "tiktok_sports") {
            val layers = LayerDrawable(arrayOf(
                tabContent.context.getDrawable(R.drawable.bg_content_gradient),
                BitmapDrawable(tabContent.resources, BitmapFactory.decodeResource(tabContent.resources, R.drawable.tios)).apply { gravity = 55 }
            ))
            tabContent.setBackground(layers)
        } else {
            tabContent.setBackground(tabContent.context.getDrawable(R.drawable.bg_content_gradient))
        }
    }
}
