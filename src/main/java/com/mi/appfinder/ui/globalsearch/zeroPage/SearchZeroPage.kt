/*
 * Builds and maintains the search zero page, a pull-to-refresh list of typed rows such as history,
 * recommended apps, shortcuts and a news card with channel tabs. Zero-state containers arrive
 * through appendItems or refreshItems and are turned into BranchMaskListItem rows. Those rows are
 * merged with the rows already shown, and DiffUtil applies the changes to the adapter. News
 * channels are fetched by queryChannels and come back through refreshChannels. When a shopping
 * channel is present, the news card waits for the goods or for a timeout before updateNewsChannels
 * runs. A SharedPreferences listener and a NewsChannelManager handler are registered when the view
 * is built and released on detach, and the list and adapter exist only after onFinishInflate.
 */
package com.mi.appfinder.ui.globalsearch.zeroPage

import app.ads4.AdAppManager
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.activity.x_2
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.mi.appfinder.common.bean.FinderContainer
import com.mi.appfinder.ui.globalsearch.overlay.SearchOverlayWindow
import com.mi.appfinder.ui.globalsearch.view.NestedParentRecyclerView
import com.mi.appfinder.ui.globalsearch.widget.EasyRefreshLayout
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.BranchMaskListItem
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Channel
import app.config2.CommonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.Job
import app.coroutines.CoroutineLauncher
import app.search7.ToggleDiffCallback
import app.finder.dispatch.DispatchRunnable
import app.finder5.ExecutorManager
import filter.ItemPredicate
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import logging.Logger
import network.SignedRequestBuilder
import network.RetrofitHelper
import app.news.ChannelsQueryCallback
import app.news.NewsChannelManager
import app.news.NewsUtils
import news.ZeroPageView
import app.capability.NlpManager
import app.overlay.OverlayManager
import device.info.DeviceInfoHelper
import app.finder2.FilterPredicate
import app.search.config2.SearchPrefs
import camera.capture.ListenerAdapter
import report.AppReportHelper
import app.finder.adapter.SearchScrollListener
import app.search2.SearchBarController
import app.finder.startup.AppContext
import app.overlay.OverlayState
import task.Task
import app.delegate.TaggedDelegate
import app.feed.ChannelFilter
import app.feed.EasyRefreshCallback
import app.feed.loadHistory
import app.feed.refreshHistory
import app.feed.KeyboardTouchListener
import app.feed.NewsDefaults
import zeropage.PreferenceChangeHandler
import zeropage.ShoppingResultListener
import app.feed.ZeroPageListAdapter
import app.feed.ZeroPageRunnable

/**
 * The constructor takes an AttributeSet, so the view is built by layout inflation, which is what
 * makes onFinishInflate run to create the list.
 */
class SearchZeroPage(context: Context, attrs: AttributeSet) :
    EasyRefreshLayout(context, attrs),
    SharedPreferences.OnSharedPreferenceChangeListener,
    ZeroPageView {

    /**
     * Holder for a search bar controller; this class does not read it.
     */
    var searchBarController: SearchBarController? = null
    var recyclerView: RecyclerView? = null
    /**
     * Created in onFinishInflate and null before that, so every method here returns early or does
     * nothing until inflation is done.
     */
    var adapter: ZeroPageListAdapter? = null
    /** The adapter as the NLP dialog's listener reads it (a Java field); set with adapter. */
    @JvmField
    var listAdapter: ZeroPageListAdapter? = null
    /**
     * Holder for a channel; this class does not read or write it.
     */
    var cachedTiktokChannel: Channel? = null
    val logTag = "SearchZeroPage"

    companion object {
        const val DEFAULT_PAGE = 0

        /** The zero page's current page. */
        @JvmField
        var pageIndex = DEFAULT_PAGE
        /** Read (and unused) by ZeroPageRunnable and FilterPredicate before they act. */
        const val pageMode = DEFAULT_PAGE
        const val pageFlag = DEFAULT_PAGE

        /** Rebuilds the page's list from its current items. */
        @JvmStatic
        fun reloadPage(page: SearchZeroPage) = page.refresh()
    }
    /**
     * Holder for a flag; this class does not read it.
     */
    var captureEnabled = true
    /** True until the first history emission after the page is built. */
    var isLoading = true
    /**
     * Set to true by cancelShoppingTimeout and set back to false once a new shopping timeout has
     * been posted.
     */
    val timeoutFlag = AtomicBoolean(false)
    /**
     * The timeout posted for the last shopping request, kept so that the next request can remove
     * it from the main handler before posting its own.
     */
    private var shoppingTimeout: Runnable? = null
    /**
     * The coroutine that loads history, cancelled when the view is detached.
     */
    var historyJob: Job? = null

    /**
     * Runs during inflation, before onFinishInflate, so adapter is still null here and loadHistory
     * only gets a weak reference to this view.
     */
    init {
        val prefs = SearchPrefs.prefs
        if (prefs.sharedPreferences != null) {
            prefs.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
        }
        // History is loaded only while this switch is on; updateHistoryItem and refreshItems check
        // the same key.
        if (SearchPrefs.getSwitch("search_history_is_open_or_not_1", false)) {
            // The cast throws if the view's context is not a LifecycleOwner, and refreshItems and
            // onSharedPreferenceChanged need the same kind of context.
            val scope = (context as LifecycleOwner).lifecycleScope
            val ref = WeakReference(this)
            historyJob = scope.launch(Dispatchers.Main) { loadHistory(ref) }
        }
        // Registers this page as the channel handler; onDetachedFromWindow clears it only if it
        // still points to this page.
        NewsChannelManager.handler = WeakReference<ZeroPageView>(this)
    }

    /**
     * Removes entries from the given list with a FilterPredicate built around filterValue; an
     * empty list is left as it is.
     */
    fun removeItems(filterValue: Int, list: ArrayList<Any>) {
        if (list.size != 0) {
            list.removeIf(FilterPredicate(ItemPredicate(filterValue, 1), 6))
        }
    }

    /**
     * Inserts, updates or removes the history row (type 3) to match historyList. An empty list
     * means the history was cleared, and the row is then taken out.
     */
    fun updateHistoryItem(historyList: ArrayList<Any>) {
        if (!SearchPrefs.getSwitch("search_history_is_open_or_not_1", false)) {
            return
        }
        // While the page is shown, history is only changed when it has been cleared
        if (visibility == View.VISIBLE && !historyList.isEmpty()) {
            return
        }
        // Returns if the page has not been inflated yet.
        val adapter = adapter ?: return

        var index = -1
        for ((i, item) in adapter.data.withIndex()) {
            val type = item.getType()
            if (type != null && type == 3) {
                index = i
                break
            }
        }
        val historyItem = if (index > -1) adapter.data[index] else null

        // If a history row exists, its data is swapped and only that row is redrawn; otherwise
        // addItemByType puts a new row in place by its type.
        if (!historyList.isEmpty()) {
            if (historyItem != null) {
                historyItem.setData(historyList)
                adapter.notifyItemChanged(index)
                return
            }
            addItemByType(BranchMaskListItem(3, historyList))
            return
        }
        if (historyItem != null) {
            val indexOf = adapter.data.indexOf(historyItem)
            adapter.data.remove(historyItem)
            // The indexOf result is taken before the removal, so it still names the row's old
            // position for notifyItemRemoved.
            if (indexOf != -1) {
                adapter.notifyItemRemoved(indexOf)
                return
            }
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Marks the shopping wait as cancelled and removes the pending timeout so it cannot fire
     * later.
     */
    fun cancelShoppingTimeout(timeoutRunnable: Runnable) {
        timeoutFlag.set(true)
        ExecutorManager.MAIN_HANDLER.handler.removeCallbacks(timeoutRunnable)
    }

    /**
     * Tells the refresh layout whether a pull should scroll the content rather than start a
     * refresh.
     */
    override fun canChildScrollUp(): Boolean {
        val canChildScrollUp = super.canChildScrollUp()
        if (canChildScrollUp) return true

        val adapter = adapter
        if (adapter == null) {
            return false
        }
        val items = adapter.data
        if (items == null) {
            return false
        }
        // Only a lone news pager defers to the scroll state of its current child list
        if (items.size != 1 || items[0].getItemType() != 7) {
            return false
        }

        val view: NestedParentRecyclerView? = recyclerView as? NestedParentRecyclerView
        if (view == null) {
            return false
        } else {
            val currentChildRecyclerView = view.currentChildRecyclerView
            if (currentChildRecyclerView == null) {
                return false
            } else {
                // Only upward scrolling counts, so pull-to-refresh starts when the child list is
                // at its top.
                val scrollUp = currentChildRecyclerView.canScrollVertically(-1)
                return scrollUp
            }
        }
    }

    /** Turns the zero-state containers (of the empty query, or the ad callbacks') into rows. */
    @Suppress("UNCHECKED_CAST")
    fun appendItems(items: List<Any?>) = refreshItems(items as List<FinderContainer>)

    /** Redraws every row, after rows were taken out or the page came back into view. */
    fun refreshAdapter() {
        adapter?.notifyDataSetChanged()
    }

    /** Redraws the rows and ends a pull's refresh. */
    fun refresh() {
        refreshAdapter()
        refreshComplete()
    }

    /** Redraws the rows after the NLP dialog put the empty mask row in or took it out. */
    fun updateMaskVisibility() = refreshAdapter()

    /**
     * Keeps rows grouped by type. The search starts from the end for the last row whose type is
     * lower and inserts the new row right after it, or at the top if there is none. For example,
     * inserting type 3 into rows of types [1, 2, 5] passes over 5, stops at 2 (index 1) and
     * inserts at index 2, which gives [1, 2, 3, 5].
     */
    fun addItemByType(item: BranchMaskListItem) {
        val itemType = item.getItemType()
        val adapter = adapter
        if (adapter == null) {
            return
        }
        val items = adapter.data
        // Starting the iterator at size makes previous() walk from the last row back to the first.
        val iterator = items.listIterator(items.size)

        // Insert after the last item with a lower type
        var prevItem: BranchMaskListItem? = null
        while (iterator.hasPrevious()) {
            val existing = iterator.previous()
            if (existing.getItemType() < itemType) {
                prevItem = existing
                break
            }
        }

        if (prevItem != null) {
            val index = adapter.data.indexOf(prevItem)
            val insertIndex = index + 1
            adapter.data.add(insertIndex, item)
            adapter.notifyItemInserted(insertIndex)
            val itemList = adapter.data
            // When the list had been empty, the single insert is followed by a full redraw.
            if (itemList.size == 1) {
                adapter.notifyDataSetChanged()
            }
        } else {
            adapter.data.add(0, item)
            adapter.notifyItemInserted(0)
            val itemList = adapter.data
            if (itemList.size == 1) {
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Filters the channels, fills the shared news card with them and their titles, and keeps the
     * tab that was selected before if its channel is still there. The card is shown, redrawn or
     * removed depending on whether any channel and title remain.
     */
    fun updateNewsChannels(channels: ArrayList<Channel>, shopping: Boolean) {
        val list = ArrayList<String?>()

        val channelFilter = ChannelFilter(this, list, shopping)
        // ChannelFilter fills list with the tab titles while it removes channels, so list is only
        // ready after this call.
        channels.removeIf(FilterPredicate(channelFilter, 5))

        val newsCardItem = NewsDefaults.emptyNewsCard

        var channelIndex = 0
        // The id of the tab selected before the update, read before setChannels replaces the
        // card's channels.
        val currentChannelId = newsCardItem.getChannels()
            ?.getOrNull(newsCardItem.getCurSelectedPager())?.id

        newsCardItem.setData(channels)
        newsCardItem.setChannels(channels)
        newsCardItem.setTitles(list)

        // For example, if "sports" was the selected tab and now sits at index 2 of the new
        // channels, tab 2 stays selected. If it is gone, the search ends with -1 and the first tab
        // is selected.
        if (currentChannelId != null) {
            val found = channels.withIndex().any { (index, channel) ->
                if (channel.id == currentChannelId) {
                    channelIndex = index
                    true
                } else {
                    false
                }
            }
            if (!found) {
                channelIndex = -1
            }
            if (channelIndex == -1) channelIndex = 0
            NewsDefaults.emptyNewsCard.setCurSelectedPager(channelIndex)
        } else {
            newsCardItem.setCurSelectedPager(0)
        }

        // Both the channels and their titles must be non-empty for the card to stay. If the card
        // is already in the list it is only redrawn; otherwise it is inserted in place by its
        // type.
        if (channels.isNotEmpty() && list.isNotEmpty()) {
            val adapter = adapter
            if (adapter != null) {
                if (!adapter.data.contains(NewsDefaults.emptyNewsCard)) {
                    addItemByType(NewsDefaults.emptyNewsCard)
                } else {
                    val index = adapter.indexOfItem(NewsDefaults.emptyNewsCard)
                    adapter.notifyItemChanged(index)
                }
            }
            return
        }

        // With no channels or titles left, the news card row is removed if it is in the list.
        val adapter = adapter
        if (adapter != null) {
            val index = adapter.data.indexOf(NewsDefaults.emptyNewsCard)
            if (index >= 0) {
                adapter.removeItemAt(index)
            }
        }
    }

    /**
     * Turns containers into rows, merges them with the current rows, applies the change through
     * DiffUtil and scrolls back to the top.
     */
    fun refreshItems(items: List<FinderContainer>) {
        // Calls from other threads are posted back to the main thread, because the adapter and
        // views may only be changed there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ExecutorManager.MAIN_HANDLER.execute { refreshItems(items) }
            return
        }

        val emptyMaskItem = NewsDefaults.emptyNewsCard
        // Style values 3 and 4 add an extra type 2 row below, unless a container of type 37
        // already provides one.
        var isPageStyle5 = SearchPrefs.getSearchPageStyle() == 3 || SearchPrefs.getSearchPageStyle() == 4
        // With recommended apps off, the shortcut, style and news rows are always considered. With
        // them on, these rows are added only when a container of type 11 (the app row) is present.
        var verifyOTPEnabled = !SearchPrefs.isHomeRecommendAppsOpen()

        val maskListItems = ArrayList<BranchMaskListItem>()

        for (container in items) {
            when (container.mContainerType) {
                // A type 35 container becomes a type 4 row, but only when it has elements.
                35 -> {
                    val elements = container.mElements
                    val hasValidElements = elements != null && !elements.isEmpty()
                    if (hasValidElements) {
                        maskListItems.add(
                            BranchMaskListItem(
                                4,
                                container.mElements,
                            ),
                        )
                    }
                }

                37 -> {
                    maskListItems.add(BranchMaskListItem(2, container.mElements))
                    isPageStyle5 = false
                }

                else -> {
                    // A type 11 container becomes the recommended apps row (type 1). Its
                    // impression is logged at most once per lastClickTime value, because
                    // lastImpressionTime is then set to that value.
                    if (container.mContainerType == 11) {
                        maskListItems.add(
                            BranchMaskListItem(
                                1,
                                container.mElements,
                            ),
                        )
                        if (NewsDefaults.lastImpressionTime != NewsDefaults.lastClickTime) {
                            val currentTime =
                                System.currentTimeMillis() - NewsDefaults.lastClickTime

                            x_2.logSearchNode(
                                0,
                                currentTime,
                                currentTime,
                                "app_rec",
                                "search_b",
                                "",
                                "",
                            )
                            NewsDefaults.lastImpressionTime = NewsDefaults.lastClickTime
                        }
                        verifyOTPEnabled = true
                    }
                }
            }
        }

        if (verifyOTPEnabled) {
            val prefs = SearchPrefs.prefs
            if (prefs.sharedPreferences.getBoolean("shortcuts_is_open_or_ont", false)) {
                if (!AppReportHelper.isReportDisabled()) {
                    // The shortcuts row (type 5) is added only while both its preference is on and
                    // reporting is allowed, and each time it is added it is also logged.
                    maskListItems.add(BranchMaskListItem(5))

                    val currentTime = System.currentTimeMillis() - NewsDefaults.lastClickTime
                    x_2.logSearchNode(
                        0,
                        currentTime,
                        currentTime,
                        "zero_state_shortcuts",
                        "search_b",
                        "",
                        "",
                    )
                }
            }

            if (isPageStyle5) {
                maskListItems.add(BranchMaskListItem(2))
            }

            // The news card is kept only when it already holds channel data.
            val newsMasks = emptyMaskItem
            if (newsMasks.getData() != null && !emptyMaskItem.getData().isEmpty()) {
                maskListItems.add(emptyMaskItem)
            }
        }

        // The NLP tip row is added whenever the tip card is needed, whatever the other switches
        // say.
        if (NlpManager.instance.needTipCard()) {
            maskListItems.add(NewsDefaults.emptyMaskItem)
        }

        // Orders rows by BranchMaskListItem's own comparison; the list is sorted again after old
        // rows are merged in.
        Collections.sort(maskListItems)

        if (maskListItems.size > 0) {
            val adapter = adapter
            if (adapter != null) {
                val adapterItems = adapter.data
                // Old rows whose type has no match in the new list are kept. For example, shown
                // rows of types [1, 3, 7] with new rows [1, 4] keep 3 and 7, so history and news
                // stay while the app row is replaced.
                if (adapterItems != null && !adapterItems.isEmpty() && !maskListItems.isEmpty()) {
                    // Keep old items whose type the new list does not cover
                    val difference = ArrayList<BranchMaskListItem>()

                    for (item in adapterItems) {
                        var found = false
                        for (listItem in maskListItems) {
                            if (listItem.getItemType() == item.getItemType()) {
                                found = true
                                break
                            }
                        }
                        if (!found) {
                            difference.add(item)
                        }
                    }

                    if (!difference.isEmpty()) {
                        maskListItems.addAll(difference)
                    }

                    Collections.sort(maskListItems)
                }

                // A copy of the old rows is taken before replaceItems, so the diff compares the
                // old rows with the new ones.
                val currentList = ArrayList(adapter.data)

                // Move detection is off (false), so rows that moved show up as removals and
                // inserts.
                val diffUtilsEE = DiffUtil.calculateDiff(
                    ToggleDiffCallback(maskListItems, currentList as List<*>),
                    false,
                )

                adapter.replaceItems(maskListItems)
                diffUtilsEE.dispatchUpdatesTo(adapter)

                // Scrolls to the top now, and once more after a delay while the window has focus,
                // so the scroll still lands after the new rows are laid out.
                resetScroll()

                if (hasWindowFocus()) {
                    scheduleResetScroll()
                }
            }
        }

        // History is refreshed after every rebuild. With recommended apps on, this waits until the
        // app row (type 1) is in the adapter.
        if (SearchPrefs.getSwitch("search_history_is_open_or_not_1", false)) {
            val adapter = adapter
            if (adapter != null) {
                // With recommended apps on, history is only loaded once the app row is present
                if (SearchPrefs.isHomeRecommendAppsOpen()) {
                    val hasAppRecItem = adapter.data.any { it.getItemType() == 1 }
                    if (!hasAppRecItem) {
                        return
                    }
                }

                val scope = (context as LifecycleOwner).lifecycleScope
                scope.launch(Dispatchers.Main) { refreshHistory(adapter, this@SearchZeroPage) }
            }
        }
    }

    /**
     * Sends the signed channel request with device parameters and the TikTok status; the reply
     * goes through ChannelsQueryCallback into refreshChannels.
     */
    fun queryChannels() {
        Logger.debug(logTag, "prepare to query Channels")

        val callback = TaggedDelegate(this, 18)
        val products = DeviceInfoHelper.getInfoParams(AppContext.context)

        // A mutable copy is needed to add tiktokStatus ("1" or "0") to the device parameters.
        val productsRW = products.toMutableMap()

        val isInstalled = NewsUtils.isTiktokInstalled() == 1
        val status = if (NewsUtils.shouldShowTiktok(SearchPrefs.getTiktokUserConfig(), isInstalled)) "1" else "0"
        productsRW.put("tiktokStatus", status)

        // The plain text of the signed request is the advertising id; the URL is built by build()
        // and sent with an empty extra map.
        val query = SignedRequestBuilder(RetrofitHelper.CHANNEL_URL)
        query.aesKey = "YOUR_APP_KEY"
        query.secret = "YOUR_APP_SECRET"
        query.plainText = CommonUtils.getGaid()
        query.addParams(productsRW)
        val requestData = query.build()
        val queryCallback = ChannelsQueryCallback(callback)

        RetrofitHelper.initService()
        // The start time is stored before the request is queued, so it can be compared with the
        // time of the reply.
        app.feed.NewsStats.requestStartTime = System.currentTimeMillis()
        RetrofitHelper.service.fetchChannels(requestData.url.toString(), emptyMap()).enqueue(queryCallback)
    }

    /**
     * Does nothing for a null or empty list or before inflation. Without a shopping channel, the
     * news card is updated at once.
     */
    fun refreshChannels(channels: List<Channel>?) {
        if (channels.isNullOrEmpty()) {
            return
        }
        if (adapter == null) {
            return
        }

        val channelsSize = channels.size
        Logger.debug(logTag, "refresh Channels, size is: $channelsSize")

        // The copy is handed to both the timeout and the shopping listener, so they work on the
        // same list.
        val nlpChannels = ArrayList(channels)
        var hasShopping = false

        for (channel in nlpChannels) {
            when (channel.id) {
                "shopping" -> hasShopping = true
                "game" -> {}
            }
        }

        // Fills the news card without waiting for shopping goods; it runs either as the timeout or
        // directly.
        val timeoutRunnable = Runnable { updateNewsChannels(nlpChannels, false) }

        // The shopping channel waits for its goods or for the timeout
        if (hasShopping) {
            // Removes any earlier timeout that is still pending, so only the one posted below can
            // fire.
            cancelShoppingTimeout(shoppingTimeout ?: timeoutRunnable)

            val prefs = SearchPrefs.prefs
            // Up to s_shopping_num goods are requested, 10 by default.
            val itemCount = prefs.sharedPreferences.getInt("s_shopping_num", 10)
            val requestId = SearchPrefs.getSeAdTestCode()
            val callback = ShoppingResultListener(this, nlpChannels, timeoutRunnable)

            AdAppManager.loadGoods("1.386.1.24", itemCount, requestId, callback)

            // The wait is set in seconds: the default of 2 gives a 2000 ms delay before the card
            // is filled without goods.
            val timeout = SearchPrefs.prefs.sharedPreferences.getInt("shopping_waiting_time", 2).toLong()
            ExecutorManager.MAIN_HANDLER.handler.postDelayed(timeoutRunnable, timeout * 1000)
            shoppingTimeout = timeoutRunnable

            // Reset only after the new timeout has been posted; cancelShoppingTimeout sets it to
            // true again.
            timeoutFlag.set(false)
        } else {
            updateNewsChannels(nlpChannels, false)
        }
    }

    /**
     * Undoes what init set up: the preference listener, the channel handler and the history job.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        if (SearchPrefs.prefs.sharedPreferences != null) {
            SearchPrefs.prefs.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
        }

        // The handler is cleared only if it still points to this page, so a newer page's
        // registration is left in place.
        val handler = NewsChannelManager.handler
        if (handler?.get() == this) {
            NewsChannelManager.handler = null
        }

        if (historyJob != null) {
            historyJob?.cancel(null)
        }
    }

    /**
     * Creates the adapter and binds it to the list; until this runs, most methods here do nothing.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        val recyclerView = findViewById<RecyclerView>(R.id.zero_page_recycler_view)
        this.recyclerView = recyclerView

        val adapter = ZeroPageListAdapter(context)
        this.adapter = adapter
        // listAdapter and adapter refer to the same adapter object.
        this.listAdapter = adapter
        if (adapter.recyclerView != null) {
            throw RuntimeException("Don't bind twice")
        }
        adapter.recyclerView = recyclerView
        recyclerView.setAdapter(adapter)
        recyclerView.addOnScrollListener(SearchScrollListener(adapter, 6))
        recyclerView.setOnTouchListener(KeyboardTouchListener(0, recyclerView, adapter))

        // The header is inflated without a parent; setRefreshHeadView then adds it to the layout.
        setRefreshHeadView(LayoutInflater.from(context).inflate(R.layout.search_zero_page_refresh_header, null))
        setEnablePullToRefresh(true)
        setFastScrollMode(true)

        // A pull to refresh goes to ListenerAdapter with this page; refresh() is what ends the
        // spinner.
        setOnRefreshListener(ListenerAdapter(this, 8))
    }

    /**
     * Every preference change is handed to PreferenceChangeHandler in a main-thread coroutine,
     * along with the key that changed.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        Logger.info(logTag, "onSharedPreferenceChanged： $key")

        val scope = (context as LifecycleOwner).lifecycleScope
        CoroutineLauncher.launch(scope, Dispatchers.Main, null, PreferenceChangeHandler(this, key, scope, null), 2)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Only this view turning VISIBLE triggers a reset; changes on ancestors are ignored.
        if (changedView != this || visibility != View.VISIBLE) {
            return
        }

        // Inside an Activity the reset is always scheduled. Otherwise it is scheduled only while
        // the search overlay is shown.
        val currentContext = context
        if (currentContext is Activity) {
            scheduleResetScroll()
            return
        }

        val overlayWindow = OverlayManager.current().overlayWindow as SearchOverlayWindow?
        if (overlayWindow == null || !overlayWindow.isShowing(OverlayState.SHOWN)) {
            return
        }
        scheduleResetScroll()
    }

    /**
     * The reset runs 200 ms later through the list's own post queue, so it is dropped if the list
     * was never created.
     */
    fun scheduleResetScroll() {
        val rv = recyclerView
        if (rv != null) {
            rv.postDelayed(ZeroPageRunnable(this, 0), 200L)
        }
    }

    /**
     * Scrolls the list to the top, then sends the news pager row (type 7), if it is shown, its own
     * reset.
     */
    fun resetScroll() {
        recyclerView?.scrollToPosition(0)

        val adapter = adapter ?: return

        // The same list is reached through the adapter, as bound in onFinishInflate.
        adapter.recyclerView?.scrollToPosition(0)

        var index = -1
        for ((i, item) in adapter.data.withIndex()) {
            val type = item.getType()
            if (type != null && type == 7) {
                index = i
                break
            }
        }

        // findViewByPosition returns null when the news row is off screen, and then no runnable is
        // posted.
        if (index != -1) {
            val manager = adapter.recyclerView?.layoutManager as? LinearLayoutManager
            val viewPager = manager
                ?.findViewByPosition(index)
                ?.findViewById<ViewPager2>(R.id.zero_page_news_fragment)
            viewPager?.post(DispatchRunnable(viewPager, 27))
        }
        return
    }

    /**
     * The listener is stored on the adapter, so a call made before inflation has no effect.
     */
    fun setHistoryClearListener(listener: EasyRefreshCallback) {
        adapter?.itemListener = listener
    }

    /**
     * Stored on the adapter's viewPool field; it has no effect before inflation.
     */
    fun setNlpGuideClickListener(clickListener: Task) {
        adapter?.viewPool = clickListener
    }

    /**
     * Only the top padding changes. With a top padding the list draws under the blurred bar,
     * because clipping to padding is turned off.
     */
    fun setTopBlurPadding(paddingTop: Int) {
        recyclerView?.setPadding(
            recyclerView!!.paddingLeft,
            paddingTop,
            recyclerView!!.paddingRight,
            recyclerView!!.paddingBottom,
        )

        recyclerView?.setClipToPadding(paddingTop == 0)

        // The redraw is posted so that it runs after the padding change has been laid out.
        recyclerView?.post { adapter?.notifyDataSetChanged() }
    }

}
