/*
 * Hosts the search result list: once inflated, it wires a RecyclerView, a SearchPageAdapter and a
 * pull-to-refresh layout, and keeps the query text that reporting and toggle cards use. Results
 * come in through addAppEntry, appendWidgets and submitList, and each becomes a typed card on the
 * adapter. getResultTracerType maps card types to the source names used for impression reports.
 * reportVisibleCards and reportSuggestionCards walk the visible positions and report each source
 * once per query, using two pairs of last-query strings and source sets that reset when the query
 * text changes. clearCaches and onDetachedFromWindow empty shared tracking state and stop the
 * tracer thread.
 */
package com.mi.appfinder.ui.globalsearch.searchPage

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import com.mi.appfinder.common.bean.FinderEntity
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.cache.base.AlgorithmResultShowEvent
import app.cache.base.ResultContentReturnEvent
import app.cache.base.ResultPermissionStyleEvent
import app.cache.base.ResultPageCardImp2Event
import app.cache.base.TracerHandlerBase
import search.callback.ProgressListener
import app.search2.SearchBarController
import app.finder.adapter.CardScrollTracker
import app.finder.adapter.SearchCard
import app.finder.adapter.SearchEventDispatcher
import app.finder.adapter.SearchGestureListener
import app.finder.adapter.SearchPageAdapter
import app.finder.adapter.SearchPageListener
import app.finder.adapter.SearchPageTask
import app.finder.adapter.SearchResultObserver
import app.finder.adapter.SearchScrollListener
import app.finder.bean.AppCardData
import app.finder.bean.ContainerGroupBean
import app.finder.bean.SettingGroupBean
import search.sections.SearchSection
import app.quicksettings.QuickSettingsManager
import app.capability.NlpManager
import viewcompat.ViewCompatHelper
import app.search7.SearchSession
import app.search7.SettingType
import app.search7.ToggleItem
import holder.TrackableHolder
import app.finder.CardConsumer
import app.adapter.extras.AppHelper
import app.tracking.SuggestionLoader
import app.search.config2.SearchPrefs
import app.config2.CommonUtils
import appcard.AppCardTracker
import app.finder.startup.AppContext
import app.search.score.SearchScoreManager
import app.finder.dispatch.SearchSource
import config.SearchConfig
import listeners.SearchEntry
import logging.Logger
import app.imagesearch.TouchDispatcher
import app.fenvevik.DispatchingFunction
import ui.refresh.SearchViewCallback
import app.feed.EasyRefreshCallback

import com.mi.appfinder.common.bean.FinderContainer
import model.AppFinderContainer
import com.mi.appfinder.common.bean.WidgetPreviewEntity
import com.mi.appfinder.ui.globalsearch.searchPage.bean.ExtendsGroupBean
import com.mi.appfinder.ui.globalsearch.searchPage.bean.FinderExtendsGroupBean
import com.mi.appfinder.ui.globalsearch.searchPage.bean.ShortcutsGroupBean
import com.mi.appfinder.ui.globalsearch.searchPage.bean.WidgetGroupBean
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.SearchItemDbManager
import com.mi.appfinder.ui.globalsearch.searchPage.view.SearchResultRecyclerView
import com.mi.appfinder.ui.globalsearch.widget.EasyRefreshLayout

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * The lateinit views and adapter are created in onFinishInflate. Methods that check isInitialized
 * tolerate calls before that. Others, such as submitList, addAppEntry and refreshCardTracking,
 * throw UninitializedPropertyAccessException if called first.
 */
open class SearchResultPage(context: Context, attrs: AttributeSet?): RelativeLayout(context, attrs, 0),
    SearchViewCallback, EasyRefreshCallback {
    lateinit var recyclerView: RecyclerView
    lateinit var layoutManager: TopLayoutManager
    lateinit var resultAdapter: SearchPageAdapter
    lateinit var searchBarController: SearchBarController
    lateinit var refreshLayout: EasyRefreshLayout
    @JvmField var viewMoreListener: ProgressListener? = null

    /**
     * Only a weak reference is kept, so once nothing else holds the quick-settings helper it can
     * be collected, and get() on this reference then returns null.
     */
    var previewHelperRef: WeakReference<QuickSettingsManager>? = null

    /**
     * The current query text, passed to toggle cards and every impression report. Both reporting
     * methods compare it with their last-seen query to decide whether to forget already-reported
     * sources.
     */
    var jumpToBrowserText: String = ""
        private set
    @JvmField var currentQuery: String = ""

    val searchCacheMap = ConcurrentHashMap<Any, Any>()
    var currentRequestId = 0
    /** currentRequestId, under the name that BranchSearchTask resets. */
    var requestId: Int
        get() = currentRequestId
        set(value) { currentRequestId = value }
    /** The directed-branch page shown from this page, cleared when a new search resets the page. */
    var directedBranchPageIndex: Int? = null

    /**
     * Query text at which reportVisibleCards and reportSuggestionCards last ran. When
     * jumpToBrowserText differs from it, the matching source set is emptied, so every source is
     * reported again for the new query.
     */
    var lastReportedQuery = ""
    var lastShownQuery = ""
    val reportedSources = HashSet<String?>()
    val shownSources = HashSet<String?>()
    // The names the container's reset uses: the page number and source of the current query, and
    // the keys already reported and exposed for it.
    var pageIndex = 0
    var currentSource = ""
    val reportedKeys: HashSet<String?>
        get() = reportedSources
    val exposedKeys: HashSet<String?>
        get() = shownSources

    /**
     * submitList drops resolved toggles whose type matches this item's type; null keeps every
     * resolved toggle.
     */
    var isRemoveAddziToggle: ToggleItem? = null
    // The names SsmlImportTask's result kinds use: the best-match toggle, the toggle resolver and
    // the first local app, whose launch intent is looked up ahead of a tap.
    var selectedToggle: ToggleItem?
        get() = isRemoveAddziToggle
        set(value) { isRemoveAddziToggle = value }
    val toggleRepository: SearchSession
        get() = appRepository
    val preloader = AppPreloader(context)

    /**
     * Resolves a package's launch intent ahead of a tap. Each preload call replaces launchIntent,
     * leaving it null when the entity or its package name is null or the package has no launchable
     * activity.
     */
    class AppPreloader(private val context: Context) {
        var firstEntity: FinderEntity? = null
        var launchIntent: Intent? = null

        fun preload(entity: FinderEntity?) {
            launchIntent = entity?.packageName?.let { context.packageManager.getLaunchIntentForPackage(it) }
        }
    }

    /**
     * Delegates to submitList, so the same filtering and query text apply.
     */
    fun showToggleItems(list: ArrayList<ToggleItem>) = submitList(list)

    val searchListener = SearchEventDispatcher(this)
    val dataObserver = SearchResultObserver(this, 0)
    /**
     * Posted by clearCaches two seconds after the last call.
     */
    val delayedClearTask = SearchPageTask(this, 3)
    val gestureDetector = GestureDetectorCompat(context, SearchGestureListener(this, 0))
    /** The view whose touches TouchDispatcher feeds to [gestureDetector]: the result list. */
    val contentView: View
        get() = recyclerView
    val appContext: Context = context
    /**
     * Both are per-context shared instances fetched with getInstance when the page is constructed,
     * before inflation finishes.
     */
    val appRepository: SearchSession = SearchSession.getInstance(context)
    val searchConfig: SearchConfig = SearchConfig.getInstance(context)

    // The names SearchActivity's teardown reads these under.
    val adapter: SearchPageAdapter?
        get() = resultAdapter
    val dataSource: SearchConfig?
        get() = searchConfig
    val dataListener: SearchEventDispatcher
        get() = searchListener
    var managerRef: WeakReference<QuickSettingsManager>?
        get() = previewHelperRef
        set(value) {
            previewHelperRef = value
        }

    companion object {
        const val DEFAULT_TYPE = 0

        /** The source name a card of [type] reports its latency under: the card's own source. */
        @JvmStatic
        fun getSourceName(type: Int, card: SearchCard): String = card.source

        /**
         * 按开关类型更新开关卡片中对应项的图标与选中状态
         */
        @JvmStatic
        fun updateToggleIcons(page: SearchResultPage, settingType: SettingType, isChecked: Boolean) {
            // Called before onFinishInflate, there is no adapter and so nothing to update.
            if (!page::resultAdapter.isInitialized) {
                return
            }
            val adapter = page.resultAdapter

            // Counts positions inside the toggle list. The method returns after the first matching
            // card, so the counter walks only one list.
            var toggleIndex = 0
            for (cardIndex in 0 until adapter.items.size) {
                val card = adapter.items[cardIndex]
                // Type 4 is the toggles card, as getResultTracerType reports it. Only the first
                // such card whose data is a SettingGroupBean is touched.
                if (card.type == 4) {
                    val data = card.data
                    if (data is SettingGroupBean) {
                        // A null toggle list ends the method, leaving every other card unchanged.
                        val toggles = data.items as MutableList<ToggleItem>? ?: return
                        while (toggleIndex < toggles.size) {
                            val toggleItem = toggles[toggleIndex]

                            // Only items of the given type whose enabled state differs are
                            // replaced. Calling again with the same state finds no mismatch and
                            // changes nothing.
                            if (toggleItem.toggleType == settingType && toggleItem.isEnabled != isChecked) {
                                // The icon is picked by the setting type's ordinal. Ordinal 6
                                // alone chooses between two icons by the new checked state, and
                                // ordinals above 8 share a fallback icon.
                                val iconResId = when (settingType.ordinal) {
                                    0 -> 2131231230
                                    1 -> 2131231234
                                    2 -> 2131231241
                                    3 -> 2131231232
                                    4 -> 2131231231
                                    5 -> 2131231242
                                    6 -> if (isChecked) 2131231239 else 2131231240
                                    7 -> 2131231235
                                    8 -> 2131231236
                                    else -> 2131231005
                                }
                                // The item is replaced by a new ToggleItem rather than changed in
                                // place. It keeps the title, description, type and highlighted
                                // title, and takes the new icon and checked state.
                                toggles[toggleIndex] = ToggleItem(
                                    iconResId,
                                    toggleItem.title,
                                    toggleItem.description,
                                    isChecked,
                                    toggleItem.toggleType,
                                    toggleItem.highlightedTitle
                                )
                            }
                            toggleIndex++
                        }
                        return
                    }
                }
            }
        }

        /**
         * Maps a card type to the source name its impressions are reported under. For example,
         * type 13 gives "service_card", types 9 and 10 give "local_files", and type 32 uses its
         * FinderExtendsGroupBean title. Any type without a name, including 8 and 12, yields the
         * empty string, which reportVisibleCards then skips.
         */
        @JvmStatic
        fun getResultTracerType(i: Int, card: SearchCard): String? {
            if (i != 32) {
                when(i) {
                    0, 13  -> return "service_card"
                    1 -> return "best_match"
                    2 -> return "local_app"
                    3 -> return "more_app"
                    4 -> return "toggles"
                    5 -> return "settings"
                    // For type 6, any group type other than 0, 2 or 3 falls through to the final
                    // empty-string return.
                    6 -> {
                        // Type 6 cards must carry an ExtendsGroupBean; any other data throws
                        // ClassCastException here.
                        val groupBean = card.data as ExtendsGroupBean
                        if (groupBean.type == 3) {
                            return "local_files"
                        } else if (groupBean.type == 2) {
                            return "settings"
                        } else if (groupBean.type == 0) {
                            return "contacts"
                        }
                    }
                    7 -> return "gallery"

                    // Types 8 and 12 get no source name. The first time each is seen after
                    // clearCaches empties permissionStyles, a permission-style event is sent with
                    // the stored style and action "1". The type is then recorded, so later calls
                    // send nothing more and fall through to the empty string.
                    8, 12 -> {
                        ResultPermissionStyleEvent.permissionStyles.let { styles ->
                            if (!styles.contains(i)) {
                                // 结果页权限卡片的样式取值
                                val permissionStyleEvent =
                                    ResultPermissionStyleEvent()
                                permissionStyleEvent.putParam(
                                    "style",
                                    SearchPrefs.getResultPagePermissionStyle().toString()
                                )
                                permissionStyleEvent.putParam("action", "1")
                                SuggestionLoader.updateOnMainThread(
                                    permissionStyleEvent,
                                    false,
                                    false,
                                    3
                                )
                                styles.add(i)
                            }
                        }
                    }
                    9, 10 -> return "local_files"
                    11 -> return "contacts"
                    14 -> return "recorder"
                    15 -> return "shortcuts"
                    16 -> return "booking"
                    17 -> return "youtube"
                    18 -> return "tiktok"
                    19 -> return "widget"
                    20 -> return "themes"
                    21 -> return "mi_video"
                    22 -> return "spotify"
                    23 -> return "mi_music"
                    24 -> return "lazada"
                    25 -> return "game_center"
                    26, 27 -> return "note"
                    28, 29, 30 -> return "messages"
                    else -> {
                        // Types outside 0 to 30 are looked up here. Type 999 picks its name by
                        // region first; outside the "RU" region it picks by the AI answer switch,
                        // so with the switch off it gives "related_search".
                        when(i) {
                            998 -> return "browser"
                            999  -> return if ("RU".equals(CommonUtils.region, ignoreCase = true)) "yandex" else {
                                if (SearchPrefs.isAiAnswerFunctionEnabled()) "related_search_ai" else "related_search"
                            }
                            1000 -> return "in_app_search"
                        }
                    }
                }
            } else {
                // Type 32 is the generic app card that addAppEntry creates for unlisted packages;
                // its name is the group's title.
                return (card.data as FinderExtendsGroupBean).title
            }

            return ""
        }
    }

    /**
     * Stops the shared tracer thread once the page leaves the window. quitSafely lets messages
     * already due run before the looper ends. Both static fields are then nulled, so the stopped
     * thread and its handler are not left in place for reuse.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // 停止Handler线程
        TracerHandlerBase.handlerThread?.quitSafely()
        TracerHandlerBase.handlerThread = null
        TracerHandlerBase.handler = null
    }

    /**
     * Order matters here: the list must be found before the adapter, layout manager and listeners
     * are attached to it. Every lateinit view field is assigned in this method.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onFinishInflate() {
        super.onFinishInflate()
        recyclerView = findViewById(R.id.search_result_rv)
        layoutManager = TopLayoutManager(RecyclerView.VERTICAL, false)
        resultAdapter = SearchPageAdapter(appContext, recyclerView, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = resultAdapter
        recyclerView.setOnTouchListener(TouchDispatcher(this, 3))

        (recyclerView as SearchResultRecyclerView).onDispatchTouchListener = DispatchingFunction(this, 4)
        ViewCompatHelper.setOnApplyInsetsListener(
            rootView,
            SearchPageListener(this)
        )
        // The data observer is registered on the adapter so it sees every later card change.
        resultAdapter.registerAdapterDataObserver(dataObserver)

        // Below API level S (31), overscroll effects on the list are turned off; from S on, the
        // platform default stays.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) recyclerView.setOverScrollMode(
            OVER_SCROLL_NEVER
        )

        with(resultAdapter) {
            cardListener = SearchPageListener(this@SearchResultPage)
            itemListener = SearchPageListener(this@SearchResultPage)
        }

        refreshLayout = findViewById(R.id.easy_refresh_layout)
        // The header is inflated without a parent and then handed to the refresh layout. The page
        // itself is the refresh listener, as an EasyRefreshCallback.
        val headView = LayoutInflater.from(context).inflate(2131624015, null)
        refreshLayout.setRefreshHeadView(headView)
        refreshLayout.setOnRefreshListener(this)
        refreshLayout.setEnablePullToRefresh(true)
        refreshLayout.setFastScrollMode(true)

        Rect()
        recyclerView.addOnScrollListener(SearchScrollListener(this, 1))
        // The shared scroll tracker is bound to this list here, and again at the start of
        // refreshCardTracking.
        CardScrollTracker.setRecyclerView(recyclerView)

        // With no item animator, card inserts, removals and re-sorts show at once instead of
        // animating.
        recyclerView.itemAnimator = null

        // A quick-settings helper is created only if none was set through managerRef before
        // inflation. Its state and action listeners both forward to this page's config.
        previewHelperRef ?: run {
            val helper = QuickSettingsManager(appContext)
            // The page's config takes each setting's state and the Wi-Fi text.
            helper.stateListeners.add(SearchEntry(searchConfig))
            helper.actionListeners.add(SearchEntry(searchConfig))
            previewHelperRef = WeakReference(helper)
        }

        // Config updates reach the page through the same dispatcher exposed as dataListener.
        searchConfig.addOnConfigUpdateListener(searchListener)
    }

    /**
     * Null is stored as the empty string. Reporting then compares and sends "" rather than null.
     */
    fun setJumpToBrowserText(text: String?) {
        jumpToBrowserText = text ?: ""
    }

    /** A new query shows its results from the top. */
    fun restoreSelection() {
        if (::recyclerView.isInitialized) {
            recyclerView.scrollToPosition(0)
        }
    }

    /**
     * Java callers see this setter as updateSearchBarController. It must run before
     * selectAllAndShow, which reads the lateinit controller.
     */
    @JvmName("updateSearchBarController")
    fun setSearchBarController(controller: SearchBarController) {
        searchBarController = controller
    }

    /**
     * The session resolves the raw toggles, and any toggle sharing the excluded item's type is
     * dropped. For example, if three toggles resolve and one has the excluded type, the toggle
     * card gets two, together with the current query text.
     */
    fun submitList(list: ArrayList<ToggleItem>) {
        val itemList = appRepository.resolveAll(list).filterTo(ArrayList()) {
            // 跳过与被排除开关同类型的项
            isRemoveAddziToggle == null || it.toggleType != isRemoveAddziToggle?.toggleType
        }
        resultAdapter.addToggleCard(jumpToBrowserText, itemList)
    }

    /**
     * Turns one app result into a card. The package name picks the card type, trace source and
     * title. size enables the per-app support checks and picks the alternate type for notes,
     * messages and files. A package not listed keeps SearchSource.OTHER and gets type 32, titled
     * with the app name. One listed package sets only its trace source and keeps the default type
     * 16, which getResultTracerType reports under its own name.
     */
    fun addAppEntry(dataInfo: FinderContainer, order: Int, size: Boolean) {
        // Only AppFinderContainer inputs are accepted; any other FinderContainer throws
        // ClassCastException.
        val appFinderContainer = dataInfo as AppFinderContainer
        val packageName = appFinderContainer.component.packageName
        var appName: CharSequence?
        var cardType = 16
        var traceId = SearchSource.OTHER
        when (packageName) {
            "com.android.contacts", "com.google.android.contacts" -> {
                appName = appContext.resources.getString(2131951878)
                traceId = SearchSource.CONTACT
                cardType = 11
            }

            "com.miui.gallery" -> {
                // With size set, no gallery card is added if its search activity is unsupported.
                // It is also skipped when the setting switch reads 0 and neither image nor video
                // read permission is granted.
                if (size && (!NlpManager.isAppSupported("com.miui.gallery/.search.SearchActivity")
                            || (NlpManager.instance.getSettingSwitch() == 0 && ContextCompat.checkSelfPermission(
                        appContext,
                        Manifest.permission.READ_MEDIA_IMAGES
                    ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                        appContext, Manifest.permission.READ_MEDIA_VIDEO
                    ) != PackageManager.PERMISSION_GRANTED)
                            )) return
                appName = appContext.resources.getString(2131952536)
                traceId = SearchSource.GALLERY
                cardType = 7
            }

            "com.lazada.android" -> {
                appName = AppHelper.getAppName(
                    appContext,
                    packageName
                ).toString()

                traceId = SearchSource.LAZADA
                cardType = 24
            }
            "com.miui.videoplayer" -> {
                appName = AppHelper.getAppName(
                    appContext,
                    packageName
                ).toString()

                traceId = SearchSource.MI_VIDEO
                cardType = 21
            }
            "com.google.android.youtube" -> {
                appName = AppHelper.getAppName(
                    appContext,
                    packageName
                ).toString()

                traceId = SearchSource.YOUTUBE
                cardType = 17
            }
            "com.spotify.music" -> {
                appName = AppHelper.getAppName(
                    appContext,
                    packageName
                ).toString()

                traceId = SearchSource.SPOTIFY
                cardType = 22
            }

            "com.miui.player" -> {
                appName = AppHelper.getAppName(
                    appContext,
                    packageName
                ).toString()

                traceId = SearchSource.MI_MUSIC
                cardType = 23
            }
            "com.zhiliaoapp.musically" ,"com.ss.android.ugc.trill"-> {
                appName = AppHelper.getAppName(
                    appContext,
                    packageName
                ).toString()

                traceId = SearchSource.TIKTOK
                cardType = 18
            }
            "com.booking" -> {
                appName = AppHelper.getAppName(
                    appContext,
                    packageName
                ).toString()

                traceId = SearchSource.BOOKING
            }
            "com.xiaomi.glgm" -> {
                appName = AppHelper.getAppName(
                    appContext,
                    packageName
                ).toString()

                traceId = SearchSource.GAME_CENTER
                cardType = 25
            }
            "com.miui.notes" -> {
                // Both note types, 26 and 27, report as "note".
                if (size && !NlpManager.isAppSupported("com.miui.notes/.ui.NotesListActivity")) return
                appName = appContext.resources.getString(2131951908)
                traceId = SearchSource.NOTE
                cardType = if (size) 27 else 26
            }

            "com.android.mms" -> {
                // The SMS permission check applies whether or not size is set; the support check
                // applies only with size. Permission is checked against AppContext.context, not
                // this page's context.
                if ((NlpManager.instance.getSettingSwitch() == 0 && ContextCompat.checkSelfPermission(
                        AppContext.context,
                        Manifest.permission.READ_SMS
                    ) != PackageManager.PERMISSION_GRANTED) || (size && !NlpManager.isAppSupported(
                        "com.android.mms/.ui.MmsTabActivity"
                    ))
                ) return

                appName = appContext.resources.getString(2131951909)
                traceId = SearchSource.MMS
                cardType = if (size) 30 else 29
            }

            "com.android.soundrecorder" -> {
                if (size && !NlpManager.isAppSupported(
                        "com.android.soundrecorder/.RecordPreviewActivity"
                    )
                ) return

                appName = appContext.resources.getString(2131952537)
                traceId = SearchSource.RECORDER
                cardType = 14
            }

            "com.mi.android.globalFileexplorer" -> {
                if (size && !NlpManager.isAppSupported("com.mi.android.globalFileexplorer/com.android.fileexplorer.FileExplorerTabActivity")) return
                appName = appContext.resources.getString(2131952245)
                traceId = SearchSource.FILE
                // Types 9 and 10 both report as "local_files".
                cardType =
                    if (size) 10 else 9
            }

            "com.mi.globalminusscreen" -> {
                appName = appContext.resources.getString(2131952538)
                traceId = SearchSource.WIDGET
                cardType = 19
            }

            "com.android.thememanager" -> {
                appName = AppHelper.getAppName(
                    appContext,
                    packageName
                ).toString()

                traceId = SearchSource.MI_THEME
                cardType = 20
            }

            else -> {
                appName = AppHelper.getAppName(
                    appContext,
                    packageName
                ).toString()
                cardType = 32
            }
        }

        // An app whose name resolves to null or empty gets no card and no report.
        if (appName.isNullOrEmpty()) return
        // The container is wrapped with its order value, which the adapter stores along with the
        // trace source, card type and title.
        resultAdapter.addSearchableCard(
            ContainerGroupBean(
                order, appFinderContainer
            ), traceId, cardType, appName.toString()
        )

        // Reported under the trace source's name with the current query text, right after the card
        // is added.
        AppCardTracker.reportAppCardClick(
            traceId.traceName,
            dataInfo,
            jumpToBrowserText
        )
    }

    /**
     * Builds the widget preview card from every WidgetPreviewEntity in the result. The full-match
     * flag is taken from the last such entity, since each one overwrites it. A null result or one
     * with no previews still produces an empty, non-full-match card.
     */
    fun appendWidgets(dataInfo: FinderContainer?) {
        val adapter = resultAdapter
        val elements = dataInfo?.mElements
        val widgets = ArrayList<WidgetPreviewEntity>()
        var isFullMatch = false

        if (elements != null) {
            for (entity in elements) {
                if (entity is WidgetPreviewEntity) {
                    isFullMatch = entity.isFullMatch
                    widgets.add(entity)
                    Logger.debug("MLOG", "appendWidgets: entity: " + entity.toString() + "isFullMatch: " + isFullMatch)
                }
            }
        }

        val groupBean = WidgetGroupBean(widgets)
        // 删除重复card
        adapter.removeCardByType(if (isFullMatch) 13 else 0)

        val card = SearchCard.of(
            groupBean,
            if (isFullMatch) 0 else 13,
            "WIDGET_PRE"
        )

        // A full match gives "WIDGET_PRE" a preset first score; otherwise any preset is removed,
        // so the card's place comes from the normal sort.
        if (isFullMatch) {
            SearchScoreManager.presetFirstScores.put("WIDGET_PRE", 2.1474836465E9)
        } else {
            val scores = SearchScoreManager.presetFirstScores
            if (scores.containsKey("WIDGET_PRE")) scores.remove("WIDGET_PRE")
        }

        // The card is upserted first and sorted after, so the new score and type take effect in
        // the same refresh.
        adapter.upsertCard(card)
        adapter.sortAndRefresh()
    }

    /**
     * Ends any running refresh, then selects the whole query, clears the completion and raises the
     * keyboard, in that order.
     */
    override fun selectAllAndShow() {
        refreshLayout.refreshComplete()

        searchBarController.input.selectAll()
        searchBarController.clearCompletion()
        searchBarController.showInputMethod()
    }

    /**
     * Pads the list's top by blurPadding and turns clipping to padding off whenever it is
     * non-zero. For example, 48 gives a 48-pixel top inset and lets items scroll under it, while 0
     * restores clipping. Before inflation the call does nothing.
     */
    fun setTopBlurPadding(blurPadding: Int) {
        if (::recyclerView.isInitialized) {
            recyclerView.let { rv ->
                rv.setPadding(rv.paddingLeft, blurPadding, rv.paddingRight, rv.paddingBottom)
                rv.setClipToPadding(blurPadding == 0)
            }
        }
    }

    fun setViewMoreListener(listener: ProgressListener?) {
        viewMoreListener = listener
    }

    /**
     * Clear all result page caches
     * 清理结果页所有缓存
     */
    fun clearCaches() {
        ResultPageCardImp2Event.pendingEvents.clear()
        ResultContentReturnEvent.resultEntries.clear()
        ResultPermissionStyleEvent.permissionStyles.clear()

        // 2 秒后执行清理任务，重复调用会重新计时
        handler?.let { mainHandler ->
            mainHandler.removeCallbacks(delayedClearTask)
            mainHandler.postDelayed(delayedClearTask, 2000)
        }
    }

    /**
     * 上报结果页卡片曝光事件
     */
    fun reportVisibleCards() {
        if (!::recyclerView.isInitialized) return
        val rv = recyclerView
        val layoutManager = (rv.layoutManager as LinearLayoutManager?) ?: return
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()

        if (first >= 0 && last >= 0 && first <= last) {
            // 查询词变化时清空已上报集合
            if (!TextUtils.equals(jumpToBrowserText, lastReportedQuery)) reportedSources.clear()

            for (pos in first .. last) {
                // The bounds check skips visible positions that no longer index into the adapter's
                // list.
                val item = if (pos >= 0 && pos < resultAdapter.items.size) resultAdapter.items.get(pos) else null
                if (item == null) continue
                val type = item.type
                val sourceName = getResultTracerType(type, item)
                if (reportedSources.contains(sourceName)) {
                    continue
                }

                // BEST_MATCH 需要获取 code 用来上报
                val code: String = if (type == 1) (item.data as SearchSection).code else ""

                if (!TextUtils.isEmpty(sourceName)) {
                    // A toggles card is reported once per toggle, each under its setting type's
                    // key; the card as a whole is not reported under "toggles". The name is still
                    // recorded afterwards, so the toggles are not reported again for this query.
                    if (type == 4) {
                        // 处理TOGGLES卡片中的每个项，根据SettingType获取对应的来源名称
                        val toggleGroupBean = item.data as SettingGroupBean
                        for (toggleItem in toggleGroupBean.items.orEmpty()) {
                            app.util5.CommonUtils.reportCardImpression(
                                toggleItem.toggleType.key, code, item.data!!, jumpToBrowserText
                            )
                        }
                    } else {
                        app.util5.CommonUtils.reportCardImpression(sourceName!!, code, item.data!!, jumpToBrowserText)
                    }

                    // 将sourceName添加到已上报集合中，避免重复上报
                    reportedSources.add(sourceName)
                }
            }
        }
        lastReportedQuery = jumpToBrowserText
    }

    /**
     * 记录可见卡片的展示并上报，用于排序
     */
    fun reportSuggestionCards() {
        if (!::recyclerView.isInitialized) return
        val layoutManager = (recyclerView.layoutManager as LinearLayoutManager?) ?: return
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()

        if (first >= 0 && last >= 0 && first <= last) {
            // 如果搜索内容和上次保存的字符串一致的话，就不用清空
            if (!TextUtils.equals(jumpToBrowserText, lastShownQuery)) shownSources.clear()

            for (pos in first..last) {
                val item = if (pos >= 0 && pos < resultAdapter.items.size) resultAdapter.items.get(pos) else null
                if (item == null) continue
                // 这里是做排序的上报，所以在这个位置上报并且存入数据库
                val sourceName = item.source

                if (shownSources.contains(sourceName)) {
                    continue
                }

                if (!TextUtils.isEmpty(sourceName)) {
                    SearchItemDbManager.insertSearchCardForShow(sourceName, jumpToBrowserText)

                    // 每类卡片最多记录前 3 项
                    val card = item.data
                    if (card != null) {
                        when (sourceName) {
                            "APP" -> {
                                val appsData = card as AppCardData
                                val appLists = appsData.contents
                                // Caps at three. Five apps record indexes 0 to 2, while two apps
                                // record both.
                                val count = minOf(appLists.size, 3)
                                for (i in 0 until count) {
                                    SearchItemDbManager.insertSearchItemForShow(
                                        sourceName,
                                        appLists[i]
                                    )
                                }
                            }

                            "SHORTCUT" -> {
                                val appsData = card as ShortcutsGroupBean
                                val appLists = appsData.infoList
                                if (appLists != null) {
                                    val count = minOf(appLists.size, 3)
                                    for (i in 0 until count) {
                                        SearchItemDbManager.insertSearchItemForShow(
                                            sourceName,
                                            appLists[i]
                                        )
                                    }
                                }
                            }

                            "SETTINGS" -> {
                                if (card is FinderExtendsGroupBean) {
                                    val settingLists =
                                        (card.contents as ContainerGroupBean).container.mElements
                                    val count = minOf(settingLists.size, 3)
                                    for (i in 0 until count) {
                                        SearchItemDbManager.insertSearchItemForShow(
                                            "SETTINGS",
                                            settingLists[i]
                                        )
                                    }
                                }
                            }
                        }
                    }

                    // 上报卡片展示事件
                    AlgorithmResultShowEvent.report(
                        item.data,
                        sourceName,
                        jumpToBrowserText,
                        pos.toString()
                    )
                }
                shownSources.add(sourceName)
            }
        }
        lastShownQuery = jumpToBrowserText
    }

    /**
     * 同步卡片位置信息，并重新登记当前可见卡片的跟踪视图
     */
    fun refreshCardTracking() {
        CardScrollTracker.setRecyclerView(recyclerView)
        val pendingCards = CardScrollTracker.pendingCards
        val pendingPositions = CardScrollTracker.pendingPositions
        // Pending values are cleared even when nothing is moved, so a set of positions is applied
        // at most once.
        CardScrollTracker.pendingCards = null
        CardScrollTracker.pendingPositions = null
        // Positions are merged only when both pending values exist and the pending card list is
        // not empty.
        if (pendingCards != null && pendingPositions != null && !pendingCards.isEmpty()) {
            CardScrollTracker.positions.putAll(pendingPositions)
        }

        val adapter = resultAdapter
        // The visible set is emptied and refilled from every adapter item before the attached rows
        // are tracked.
        CardScrollTracker.visibleCards.clear()
        adapter.items.forEach(CardConsumer(1))
        val rv = adapter.recyclerView
        if (rv != null) {
            for (i in 0 until rv.childCount) {
                val holder = rv.getChildViewHolder(rv.getChildAt(i))
                if (holder is TrackableHolder) {
                    // A row not bound to an adapter position reports a negative value and is
                    // skipped, as is one whose position now lies past the end of the items.
                    val position = holder.bindingAdapterPosition
                    if (position >= 0) {
                        val items = adapter.items
                        if (position < items.size) {
                            val source = items[position].source
                            CardScrollTracker.track(holder.trackedView(), source)
                        }
                    }
                }
            }
        }
    }
}
