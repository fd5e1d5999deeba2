/*
 * Binds the rows of a zero-state page list by view type. Type 0 attaches an observer to the shared
 * banner state, types 1 and 2 fill nested grids of FinderEntity, type 3 builds a horizontal strip
 * of title views, type 4 hands entities and an ad loader to a BannerView, and type 5 measures
 * device storage. Type 7 has no branch in convert; it is wired in onViewAttachedToWindow, which
 * joins a ViewPager2 of channel pages to a SlidingTabLayout and keeps one page callback in
 * pageChangeCallback. reportVisibleItemExposure walks the visible rows and fires tracking events
 * guarded by static sets or flags on the event classes. adjustNewsPagerHeight sizes that pager to
 * fill the list below its offset in the card.
 */
package app.feed

import adapter.AdapterBase
import adapter.BaseViewHolder
import ads.AdSdk
import aisearch.AiSearchState
import android.app.usage.StorageStatsManager
import android.content.Context
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Environment
import android.os.StatFs
import android.os.SystemClock
import android.os.storage.StorageManager
import android.text.SpannableString
import android.text.TextUtils
import android.text.format.Formatter
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager2.widget.ViewPager2
import app.R
import app.news.ZeroPageListener
import app.feed.ActionDefaults as NewsPagerRunnable
import banner.BannerLambda
import bindings.HolderBinder
import channel.ChannelReporter
import cleaning.CleanProgressListener
import clicks.TopAppClickListener
import com.mi.ai.search.business.answers.LambdaObserver
import com.mi.appfinder.common.bean.FinderEntity
import com.mi.appfinder.ui.globalsearch.overlay.SearchOverlayWindow
import com.mi.appfinder.ui.globalsearch.view.BannerView
import com.mi.appfinder.ui.globalsearch.view.CircleProgressView
import com.mi.appfinder.ui.globalsearch.view.CleanView
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.BranchMaskListItem
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.NewsCardItem
import com.mi.appfinder.ui.globalsearch.zeroPage.game.StartAlignedHorizontalScrollView
import com.mi.appfinder.ui.globalsearch.zeroPage.news.SlidingTabLayout
import common.CommonUtils
import app.search.config2.SearchPrefs
import drawables.GradientStrokeDrawable
import fab.FabClickListener
import insets.PagerInsetsListener
import app.finder.task.FinderTask
import listeners.CollapseClickListener
import listeners.ExpandClickListener
import listeners.FabScrollListener
import app.tasks.RoundedOutlineProvider
import app.overlay.dpToPx
import logging.Logger
import miuix.animation.Folme
import miuix.miuixbasewidget.widget.FloatingActionButton
import news.NewsSettings
import paging.SelectPageRunnable
import predownload.PreDownloadHolder
import app.predownload.PreInstallIconManager
import storage.StorageClickListener
import storage.StorageViewHolder
import tabs.TabSelectListener
import tracking.AiSearchBannerShowEvent
import tracking.AppRecCompleteTimeEvent
import tracking.AppSugShowEvent
import tracking.HotSearchCompleteTimeEvent
import tracking.NativeCompleteTimeEvent
import tracking.PreDownloadShowEvent
import tracking.PreinstallIconEvent
import tracking.TabImpEvent
import tracking.TabShowEvent
import tracking.TrackingLambda
import ui.ViewLambda
import viewcompat.ViewCompatHelper
import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.Locale
import java.util.UUID

/**
 * Rows are BranchMaskListItem whose type picks a layout registered in init; item.data is cast per
 * type, so each type's data must have the shape its branch expects.
 */
class ZeroPageListAdapter(context: Context) : AdapterBase<BranchMaskListItem, BaseViewHolder>(context) {

    var listener: ZeroPageListener? = null
    /**
     * Holds the one NewsCardPageListener last registered on the news pager. onViewAttachedToWindow
     * unregisters this value before registering a new one, so reattaching the card does not stack
     * callbacks on the same pager.
     */
    var pageChangeCallback: NewsCardPageListener? = null

    val context: Context = context
    val logTag = "SearchZeroPageListAdapter"
    val tag: String
        get() = logTag
    /**
     * Read from dimension resources in init, so values are in pixels for the current display.
     */
    val horizontalSpacing: Int
    val verticalSpacing: Int
    /**
     * Fixed at 5 in init; the type 1 branch of convert compares it against 8 and 12 to choose its
     * column count.
     */
    val spanCount: Int
    /**
     * Backing store for viewPool; init sets it to a TrackingLambda, and viewPool's getter and
     * setter read and write this same field.
     */
    var defaultAction: () -> Any?

    /** Told when the history row is used to pick a query (the result page selects and shows it). */
    @JvmField
    var itemListener: EasyRefreshCallback? = null

    /** The zero page's name for defaultAction, the NLP guide's click task. */
    var viewPool: () -> Any?
        get() = defaultAction
        set(value) {
            defaultAction = value
        }

    init {
        val density = context.resources.displayMetrics.density
        horizontalSpacing = context.resources.getDimensionPixelSize(R.dimen.spacing_small)
        verticalSpacing = context.resources.getDimensionPixelSize(R.dimen.spacing_tiny)
        // With 5 here, the check in the type 1 branch gives 5 grid columns rather than 4.
        spanCount = 5
        defaultAction = TrackingLambda(10)

        // Each call pairs a view type number used in convert and onCreateViewHolder with a layout
        // resource. Type 5 is also inflated directly in onCreateViewHolder with the same layout
        // id.
        addItemType(0, 2131624001)
        addItemType(1, 2131624003)
        addItemType(5, 2131623996)
        addItemType(2, 2131623987)
        addItemType(4, 2131623998)
        addItemType(3, 2131623985)
        addItemType(7, 2131623999)
    }

    /**
     * Built from FinderTask on first access only, with this adapter passed in.
     */
    val lazyDelegate = lazy(FinderTask(this, 25))

    companion object {
        /** A channel tab was tapped: its click is reported with its 1-based rank. */
        @JvmStatic
        fun selectPage(item: NewsCardItem, index: Int) {
            // Returns without reporting when channels is null or index is outside it; index 0 is
            // reported as rank 1.
            val channelId = item.channels?.getOrNull(index)?.id ?: return
            app.search.util.CommonUtils.trackTabClick(index + 1, channelId)
        }

        // Reports tab_show for every channel with a non-empty id, then tab_imp for the selected
        // channel. Both are deduplicated by id through static sets on the event classes, so each
        // id is reported at most once while those sets keep their contents.
        @JvmStatic
        fun reportChannelExposure(item: NewsCardItem, initSelectedIndex: Int) {
            val channels = item.channels
            // A null or empty channel list reports nothing, which also keeps the
            // channels[targetChannelIndex] read below in range.
            if (channels.isNullOrEmpty()) return

            for (channel in channels) {
                val typeId = channel.id
                if (!typeId.isNullOrEmpty()) {
                    val channelId = channel.id
                    // The id is added to the set only after the event is reported, so a later call
                    // skips it.
                    if (!TabShowEvent.reportedChannels.contains(channelId)) {
                        val event = TabShowEvent("tab_show")
                        event.put("channel_type", channelId)
                        event.report()
                        TabShowEvent.reportedChannels.add(channelId)
                    }
                }
            }

            var targetChannelIndex = initSelectedIndex
            // An out-of-range index falls back to the first channel. With 3 channels, an index of
            // 5 or -1 reports channel 0 at rank 1.
            if (targetChannelIndex < 0 || targetChannelIndex >= channels.size) {
                targetChannelIndex = 0
            }

            val targetTypeId = channels[targetChannelIndex].id
            if (!targetTypeId.isNullOrEmpty()) {
                val channelRank = targetChannelIndex + 1
                // Deduplicated separately from tab_show. A channel already counted by tab_show can
                // still get one tab_imp the first time it is the selected tab.
                if (!TabImpEvent.reportedChannels.contains(targetTypeId)) {
                    val event = TabImpEvent("tab_imp")
                    event.put("channel_type", targetTypeId)
                    (event.params as HashMap<String, Any>)["channel_rank"] = channelRank
                    (event.params as HashMap<String, Any>)["s_game_tab_switch"] = SearchPrefs.getGameTabSwitch()
                    (event.params as HashMap<String, Any>)["tiktok_word_style"] = SearchPrefs.getTiktokWordStyle()
                    (event.params as HashMap<String, Any>)["tiktok_user_config"] = SearchPrefs.getTiktokUserConfig()
                    // The searchbox locations are sent as strings, unlike the rank and the three
                    // config values above, which go into params as objects.
                    event.put("searchbox_location", SearchPrefs.getSearchboxLocation().toString())
                    event.put("real_searchbox_location", SearchPrefs.getRealSearchboxLocation().toString())
                    event.report()
                    TabImpEvent.reportedChannels.add(targetTypeId)
                }
            }
        }
    }

    /**
     * Binds by itemViewType. Casts on helper.itemView and item.data assume the layout and data
     * shape of each type; a row of type 7 passes through here untouched.
     */
    override fun convert(helper: BaseViewHolder, item: BranchMaskListItem) {
        when (helper.itemViewType) {
            0 -> {
                // For type 0 rows the adapter's context must be a LifecycleOwner; otherwise this
                // cast throws ClassCastException.
                val lifecycleOwner = context as LifecycleOwner
                helper.itemView.setOnClickListener(AiBannerClickListener(this, 0))
                // In right-to-left locales the arrow image is turned 180 degrees so it points the
                // other way.
                val isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
                helper.itemView.findViewById<ImageView>(2131428229).rotation = if (isRtl) 180.0f else 0.0f
                val bannerState = AiSearchState.instance.bannerState
                val binder = HolderBinder(4, helper, this)
                (helper.itemView.getTag(R.id.search_box) as? LambdaObserver)?.let { bannerState.removeObserver(it) }
                val bannerObserver = LambdaObserver(1, binder)
                helper.itemView.setTag(R.id.search_box, bannerObserver)
                // Observation is tied to the context's lifecycle, so the observer stops receiving
                // updates once that lifecycle ends.
                bannerState.observe(lifecycleOwner, bannerObserver)
                helper.itemView.findViewById<View>(R.id.search_box).setOnClickListener(AiBannerClickListener(this, 1))
            }

            1 -> {
                val mList = item.data as MutableList<FinderEntity>?
                val view = helper.itemView as RecyclerView
                val topLeftRadius = 24.0f.dpToPx()
                val topRightRadius = 0.8f.dpToPx()
                // Four colors paired with the four stops in valuesPercent: colors 1 to 4 sit at 0,
                // 0.34, 0.67 and 1.0 of the gradient.
                val backColorArr = intArrayOf(
                    Color.parseColor("#4DFFFFFF"),
                    Color.parseColor("#1AFFFFFF"),
                    Color.parseColor("#33FFFFFF"),
                    Color.parseColor("#4DFFFFFF"),
                )
                val valuesPercent = floatArrayOf(0.0f, 0.34f, 0.67f, 1.0f)
                val bottomLeftColor = Color.parseColor("#2EFFFFFF")
                view.background = GradientStrokeDrawable(
                    topLeftRadius,
                    topRightRadius,
                    bottomLeftColor,
                    backColorArr,
                    valuesPercent
                )

                // spanCount is 5, which is neither 8 nor 12, so the grid gets 5 columns; only a
                // spanCount of 8 or 12 would give 4.
                val spanCountForApp = if (spanCount != 8 && spanCount != 12) 5 else 4

                // The first bind of this RecyclerView creates the SuggestAdapter and its layout
                // manager. Later binds of the same view reuse the adapter and only submit the new
                // list, keeping scroll and layout state.
                if (view.adapter == null) {
                    val adapter = SuggestAdapter(context)
                    adapter.submitList(mList)
                    view.layoutManager = GridLayoutManager(context, spanCountForApp)
                    view.adapter = adapter
                } else {
                    val hotWordListAdapter = view.adapter as SuggestAdapter
                    hotWordListAdapter.submitList(mList)
                }
                // Reports the time since AppRecCompleteTimeEvent.startTime, then zeroes it, so the
                // measure is sent once per start. A zero start means nothing is pending, and a
                // start later than now is skipped. Example: start 1000 ms and now 1450 ms reports
                // 450.
                if (AppRecCompleteTimeEvent.startTime != 0L && SystemClock.elapsedRealtime() >= AppRecCompleteTimeEvent.startTime) {
                    val completeTime = SystemClock.elapsedRealtime() - AppRecCompleteTimeEvent.startTime
                    val event = AppRecCompleteTimeEvent("app_rec_complete_time")
                    event.put("complete_time", completeTime.toString())
                    event.report()
                    AppRecCompleteTimeEvent.startTime = 0L
                }
            }

            2 -> {
                val finderEntityList = item.data as MutableList<FinderEntity>?
                helper.itemView.background = context.getDrawable(R.drawable.general_bg_corner_universe)
                val mView = helper.itemView as RecyclerView
                // Unlike type 1, a new adapter and layout manager are set on every bind.
                val mAdapter = AppSuggestionAdapter(context)
                // A null or empty list sets showEmpty and leaves apps unset; otherwise apps gets
                // the list and showEmpty is cleared.
                if (!finderEntityList.isNullOrEmpty()) {
                    mAdapter.showEmpty = false
                    mAdapter.apps = finderEntityList
                } else {
                    mAdapter.showEmpty = true
                }
                mView.layoutManager = GridLayoutManager(context, 5)
                mView.adapter = mAdapter
            }

            3 -> {
                val itemList = item.data
                // With null or empty data nothing on this row's view is changed.
                if (!itemList.isNullOrEmpty()) {
                    helper.itemView.background = context.getDrawable(R.drawable.general_bg_corner_universe)
                    val titleText = context.resources.getString(R.string.multi_top_miuix_app_part_label_view)
                    val title = helper.itemView.findViewById<TextView>(R.id.fastapps_title)
                    if (title != null) {
                        title.text = titleText
                        title.setTextColor(title.resources.getColor(com.miui.support.os.miui.miuix.R.color.miuix_appcompat_color_blue))
                    }

                    val topValueMore = helper.itemView.findViewById<View>(R.id.top_miuix_more)
                    val topValueAdd = helper.itemView.findViewById<View>(R.id.add_topValue_image)
                    val mHScrollView = helper.itemView.findViewById<StartAlignedHorizontalScrollView>(R.id.fastapps_block_container)
                    mHScrollView.isHorizontalFadingEdgeEnabled = true
                    // The fade length is given in pixels, not dp.
                    mHScrollView.setFadingEdgeLength(50)

                    val appsItemContainer = helper.itemView.findViewById<LinearLayout>(R.id.app_item_container)
                    // Clears views added by an earlier bind, so rebinding does not append a second
                    // set of titles.
                    appsItemContainer?.removeAllViews()

                    // One mutable flag shared by the expand, collapse, tap and long-press
                    // listeners below, so a state change made by one is seen by the others.
                    val isCollapse = kotlin.jvm.internal.Ref.BooleanRef()
                    // The collapse control starts hidden on every bind; ExpandClickListener
                    // receives it and the shared flag.
                    topValueMore.visibility = View.GONE

                    topValueAdd?.setOnClickListener(ExpandClickListener(isCollapse, this, topValueMore, appsItemContainer, 2))

                    topValueMore.setOnClickListener(CollapseClickListener(isCollapse, topValueMore, appsItemContainer, 13))

                    // Every element must be a FinderEntity, or the cast throws.
                    for (element in itemList) {
                        val topItem = element as FinderEntity
                        // Inflated without a parent, so the root gets no layout params from the
                        // layout file; they are set explicitly below.
                        val appView = LayoutInflater.from(context).inflate(R.layout.item_top_app_info, null)

                        // The root of item_top_app_info must itself be a TextView for this cast to
                        // succeed.
                        val titleView = appView as TextView
                        titleView.text = topItem.title
                        titleView.contentDescription = context.getString(R.string.item_app_click_desc, topItem.title)
                        titleView.setOnClickListener(TopAppClickListener(isCollapse, this, appsItemContainer, titleView, topItem))
                        titleView.setOnLongClickListener(TopAppLongClickListener(isCollapse, topValueMore, appsItemContainer))

                        val layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        // Only the end-side gap between titles is set, sized from the
                        // margin_medium dimension.
                        layoutParams.setMargins(0, 0, context.resources.getDimensionPixelSize(R.dimen.margin_medium), 0)
                        titleView.layoutParams = layoutParams
                        appsItemContainer?.addView(titleView)
                    }
                }
            }

            4 -> {
                helper.itemView.background = context.getDrawable(R.drawable.general_bg_corner_universe)
                val bannerData = item.data
                // A null or empty list binds the banner with an empty list instead of casting the
                // data.
                val cachedList: List<FinderEntity> = if (!bannerData.isNullOrEmpty()) {
                    item.data as MutableList<FinderEntity>
                } else {
                    emptyList()
                }
                val adLoader = AdSdk.instance.loader()
                val itemView = helper.itemView as BannerView
                itemView.setOnUserPageChangeListener(BannerLambda(12))
                itemView.setOnCarouseShowListener(BannerLambda(10))
                itemView.setOnCarouseReadyListener(BannerLambda(11))
                // Both values come from the same SharedPreferences; auto scroll defaults to 0 when
                // the key is absent.
                itemView.setAutoScroll((SearchPrefs.getPrefs().payload as SharedPreferences).getInt("s_ads_carouse", 0))
                // The stored value is in seconds; the default of 3 becomes 3000 ms.
                itemView.setWaitingTime((SearchPrefs.getPrefs().payload as SharedPreferences).getInt("s_waiting_time", 3) * 1000L)
                itemView.bindData(
                    R.layout.item_banner_ads,
                    cachedList,
                    com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.analytics.MultiKindCallback(23, this, adLoader)
                )
                // Same once-per-start timing as the type 1 row, but the duration goes under the
                // key "time".
                if (NativeCompleteTimeEvent.startTime != 0L && SystemClock.elapsedRealtime() >= NativeCompleteTimeEvent.startTime) {
                    val completeTime = SystemClock.elapsedRealtime() - NativeCompleteTimeEvent.startTime
                    val event = NativeCompleteTimeEvent("native_complete_time")
                    event.put("time", completeTime.toString())
                    event.report()
                    NativeCompleteTimeEvent.startTime = 0L
                }
            }

            5 -> {
                // onCreateViewHolder creates a StorageViewHolder for type 5, which this cast
                // relies on.
                val storageHolder = helper as StorageViewHolder
                val warningView = storageHolder.itemView.findViewById<View>(2131429058)
                val sizeView = storageHolder.itemView.findViewById<TextView>(2131429019)
                val progressView = storageHolder.itemView.findViewById<CircleProgressView>(2131429063)
                val holderContext = storageHolder.context
                val storageManager = holderContext.getSystemService("storage") as StorageManager
                // Sum up the mounted volumes through hidden StorageManager APIs; fall back to the data partition
                val sizes: HashMap<String, Any> = try {
                    // Each call is made by reflection. An exception anywhere in this block sends
                    // control to the catch below, which reads only the data directory.
                    val volumes = (StorageManager::class.java.getDeclaredMethod("getVolumes")
                        .invoke(storageManager) as List<*>).iterator()
                    var usedBytes = 0L
                    var totalBytesSum = 0L
                    while (volumes.hasNext()) {
                        val volume = volumes.next()!!
                        // The volume's type is read from a public field; the branches below treat
                        // types 1 and 0 differently and skip every other type.
                        val volumeType = volume.javaClass.getField("type").getInt(volume)
                        if (volumeType != 1) {
                            // Type 0 volumes count only when readable. Used space is their total
                            // minus free space, with no stats lookup.
                            if (volumeType == 0 && volume.javaClass.getDeclaredMethod("isMountedReadable")
                                    .invoke(volume) as Boolean
                            ) {
                                val file = volume.javaClass.getDeclaredMethod("getPath").invoke(volume) as File
                                usedBytes = file.totalSpace - file.freeSpace + usedBytes
                                totalBytesSum += file.totalSpace
                            }
                            continue
                        }
                        // Type 1 volumes ask StorageStatsManager for their total size. A null
                        // fsUuid maps to UUID_DEFAULT; otherwise the string is parsed as a UUID.
                        val fsUuid = volume.javaClass.getDeclaredMethod("getFsUuid").invoke(volume) as String?
                        var volumeBytes = try {
                            val uuid = if (fsUuid == null) StorageManager.UUID_DEFAULT else UUID.fromString(fsUuid)
                            holderContext.getSystemService(StorageStatsManager::class.java).getTotalBytes(uuid)
                        } catch (e: Throwable) {
                            // Only these failures give -1; any other error takes the fallback below
                            if (e !is NoSuchFieldError && e !is NoClassDefFoundError &&
                                e !is NullPointerException && e !is IOException
                            ) {
                                throw e
                            }
                            e.printStackTrace()
                            -1L
                        }
                        // For readable type 1 volumes, a stats total of 0 is replaced by the
                        // path's total space. Example: stats total 128e9 bytes and free 40e9 adds
                        // 88e9 to used and 128e9 to the sum.
                        if (volume.javaClass.getDeclaredMethod("isMountedReadable").invoke(volume) as Boolean) {
                            val file = volume.javaClass.getDeclaredMethod("getPath").invoke(volume) as File
                            if (volumeBytes == 0L) {
                                volumeBytes = file.totalSpace
                            }
                            file.totalSpace
                            usedBytes = volumeBytes - file.freeSpace + usedBytes
                            totalBytesSum += volumeBytes
                        }
                    }
                    // Sizes are formatted for display with Formatter.formatFileSize.
                    val result = HashMap<String, Any>()
                    val used = usedBytes.toFloat()
                    result["used_size"] = Formatter.formatFileSize(context, usedBytes)
                    val total = totalBytesSum.toFloat()
                    result["total_size"] = Formatter.formatFileSize(context, totalBytesSum)
                    // The percent is truncated toward zero. Example: 88e9 of 128e9 gives 68.75,
                    // stored as 68. A zero total gives 0 to avoid dividing by it.
                    if (totalBytesSum != 0L) {
                        result["used_percent"] = (used / total * 100.0f).toInt()
                    } else {
                        result["used_percent"] = 0
                    }
                    result
                } catch (e: Exception) {
                    e.printStackTrace()
                    val dataDirectory = Environment.getDataDirectory()
                    val freeStat = StatFs(dataDirectory.path)
                    val freeBlockSize = freeStat.blockSize.toLong()
                    // Integer division truncates at each step. Example: 50,600,000,000 available
                    // bytes gives 50.
                    val freeGb = freeStat.availableBlocks * freeBlockSize / 1000L / 1000L / 1000L
                    val dataDirectory1 = Environment.getDataDirectory()
                    val totalStat = StatFs(dataDirectory1.path)
                    val totalBlockSize = totalStat.blockSize.toLong()
                    val totalGb = totalStat.blockCount * totalBlockSize / 1000L / 1000L / 1000L
                    val usedGb = totalGb - freeGb
                    val fallback = HashMap<String, Any>()
                    fallback["used_size"] = "${usedGb}GB"
                    fallback["total_size"] = "${totalGb}GB"
                    // Used and total are already whole gigabytes, so the percent comes from those
                    // rounded values.
                    fallback["used_percent"] = (usedGb.toFloat() / totalGb * 100.0f).toInt()
                    fallback
                }
                val usedSize = sizes["used_size"]
                val totalSize = sizes["total_size"]
                // The text reads "used / total".
                val sizeText = "$usedSize / $totalSize"
                // The first part of the split keeps the space before the slash. Example: "88 GB /
                // 128 GB" gives "88 GB ", length 6, so the larger size covers the used figure and
                // that space.
                val usedLength = sizeText.split("/")[0].length
                val spannable = SpannableString(sizeText)
                // If setting the span fails, the error is printed and the text is shown without
                // it.
                try {
                    spannable.setSpan(RelativeSizeSpan(1.5f), 0, usedLength, 17)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                sizeView.text = spannable
                // Both paths store an Int under used_percent, so this cast holds for either.
                val usedPercent = sizes["used_percent"] as Int
                progressView.setProgress(usedPercent)
                // The warning shows from 80 percent up: 80 shows it and 79 hides it, and the
                // progress icon color switches with it.
                if (usedPercent >= 80) {
                    warningView.visibility = View.VISIBLE
                    progressView.setIconColor(2131099874)
                } else {
                    warningView.visibility = View.GONE
                    progressView.setIconColor(2131100699)
                }
                val analysisButton = storageHolder.itemView.findViewById<View>(2131427752)
                if (analysisButton != null) {
                    // Folme adds touch feedback before the click listener is set; the trailing
                    // number on StorageClickListener differs between this button and the clean
                    // button below.
                    Folme.useAt(analysisButton).touch().handleTouchOf(analysisButton)
                    analysisButton.setOnClickListener(StorageClickListener(storageHolder, 0))
                }
                val cleanView = storageHolder.itemView.findViewById<CleanView>(2131429062)
                val cleanTipView = storageHolder.itemView.findViewById<View>(2131429057)
                val cleanTextView = storageHolder.itemView.findViewById<TextView>(2131428945)
                // The clean view must exist in this layout, or the !! throws.
                cleanView!!.setIconColor(2131099851)
                // The progress listener gets the text and tip views so it can update them as
                // cleaning progresses.
                cleanView.setOnProgressChangedListener(CleanProgressListener(storageHolder, cleanTextView, cleanTipView, cleanView))
                val cleanButton = storageHolder.itemView.findViewById<View>(2131427740)
                if (cleanButton != null) {
                    Folme.useAt(cleanButton).touch().handleTouchOf(cleanButton)
                    cleanButton.setOnClickListener(StorageClickListener(cleanView, 1))
                }
            }
        }
    }

    /**
     * Only type 5 is inflated here, into a StorageViewHolder that carries the context. Other types
     * go through the base class with the layouts registered in init.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return if (viewType == 5) {
            StorageViewHolder(context, LayoutInflater.from(context).inflate(2131623996, parent, false))
        } else {
            super.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * Type 7 is wired on every attach, not in convert, so all of the setup below repeats each time
     * the news card comes back on screen.
     */
    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder.itemViewType == 7) {
            val container = holder.itemView.findViewById<View>(R.id.hot_news_card_view)!!
            // The header choice follows the cached item's selected channel. The header layer is
            // added only when that channel's id is "tiktok_word" and NewsSettings enables the
            // header.
            val cachedItem = NewsCardCache.item
            val cachedChannelId = cachedItem.channels?.getOrNull(cachedItem.curSelectedPager)?.id
            val showTiktokHeader = if (cachedChannelId != "tiktok_word") false else NewsSettings.tiktokHeaderEnabled
            if (showTiktokHeader) {
                val background = context.getDrawable(R.drawable.general_bg_corner_universe)
                // If the bitmap cannot be decoded, the plain rounded background is used alone.
                val bitmap = BitmapFactory.decodeResource(container.resources, 2131231280)
                if (bitmap != null) {
                    val header = BitmapDrawable(container.resources, bitmap)
                    header.gravity = 55
                    container.background = LayerDrawable(arrayOf(background, header))
                } else {
                    container.background = background
                }
            } else {
                container.background = context.getDrawable(R.drawable.general_bg_corner_universe)
            }

            // The item at the holder's current position must be a NewsCardItem for this cast to
            // succeed.
            val item = getItemOrNull(holder.bindingAdapterPosition) as NewsCardItem
            val provider = container.findViewById<AppCompatImageView>(R.id.provider)
            var selectedChannelId = ""
            // A first channel of "bigo" sets the provider icon. The provider then starts hidden
            // either way; the page listener and tab listener below receive it.
            val value = item.channels?.firstOrNull()?.id ?: ""
            if (value.toString() == "bigo") {
                provider.setImageResource(com.ai.search.feature.resource.R.drawable.icon_bigo)
            }
            provider.visibility = View.GONE

            val tabLayout = container.findViewById<SlidingTabLayout>(R.id.tabLayout)
            tabLayout.height

            val ipagerNews = container.findViewById<ViewPager2>(R.id.pager)

            // The floating button starts hidden and is optional in the layout; the posted runnable
            // gets it and this adapter.
            val frp = container.findViewById<FloatingActionButton>(R.id.frp)
            frp?.visibility = View.GONE
            frp?.post(io.sentry.cache.d_2(29, frp, this))

            var newsPagerAdapter: ChannelPagerAdapter?
            if (ipagerNews.adapter is ChannelPagerAdapter) {
                newsPagerAdapter = ipagerNews.adapter as ChannelPagerAdapter
                val channelsCopy = item.channels?.let { ArrayList(it) }
                newsPagerAdapter.channels = channelsCopy
                val currentSize = channelsCopy?.size ?: 0
                newsPagerAdapter.pageCache.keys.removeAll { key -> key >= currentSize }
                newsPagerAdapter.notifyDataSetChanged()
            } else {
                // Fragments come from a FragmentActivity when possible; any other context must be
                // a SearchOverlayWindow.
                val fragmentManager = if (context is FragmentActivity) {
                    context.supportFragmentManager
                } else {
                    (context as SearchOverlayWindow).lifecycleDelegate.fragmentController.fragmentManager
                }!!
                // A context that is not a LifecycleOwner leaves the pager without a new adapter;
                // with titles present, the adapter check below then throws.
                val lifecycle = if (context is LifecycleOwner) {
                    (context as LifecycleOwner).lifecycle
                } else {
                    null
                }
                if (lifecycle != null) {
                    val channelsCopy = item.channels?.let { ArrayList(it) }
                    newsPagerAdapter = ChannelPagerAdapter(fragmentManager, lifecycle, channelsCopy)
                    ipagerNews.adapter = newsPagerAdapter
                } else {
                    newsPagerAdapter = null
                }
            }

            // Set on whichever adapter is in use, reused or new; when no adapter exists nothing is
            // set.
            newsPagerAdapter?.pageListener = ViewLambda(provider, 9)

            frp?.setOnClickListener(FabClickListener(this, item, ipagerNews))

            (recyclerView as RecyclerView).setOnScrollListener(FabScrollListener(frp, 7))

            val contentView = container.rootView
            // The listener is placed on the root view, so it receives window insets for the whole
            // screen and is given the pager and item.
            ViewCompatHelper.setOnApplyInsetsListener(contentView, PagerInsetsListener(this, ipagerNews, item, 25))

            tabLayout.setOnTabSelectListener(TabSelectListener(this, item, provider, frp, ipagerNews))

            // Replaces any callback from an earlier attach, so only one NewsCardPageListener stays
            // registered through this field.
            val oldCallback = pageChangeCallback
            if (oldCallback != null) {
                ipagerNews.unregisterOnPageChangeCallback(oldCallback)
            }
            val callback = NewsCardPageListener(item, this, frp, ipagerNews)
            pageChangeCallback = callback
            ipagerNews.registerOnPageChangeCallback(callback)

            // Titles must match pages one to one. The pager must have an adapter, titles must be
            // non-empty, and their count must equal itemCount. Example: 4 titles with 3 pages
            // throws.
            if (!item.titles.isNullOrEmpty()) {
                val titles = item.titles?.toTypedArray()
                if (ipagerNews.adapter == null) {
                    throw IllegalStateException("ViewPager2 or ViewPager2 adapter can not be NULL !")
                }
                if (titles == null || titles.isEmpty()) {
                    throw IllegalStateException("Titles can not be EMPTY !")
                }
                if (titles.size != ipagerNews.adapter!!.itemCount) {
                    throw IllegalStateException("Titles length must be the same as the page count !")
                }

                tabLayout.viewPager2 = ipagerNews
                // The tab layout is given this list first and it is filled afterwards; both refer
                // to the same list, so the tabs see the titles.
                val tabTitles = ArrayList<String>()
                tabLayout.titles = tabTitles
                Collections.addAll(tabTitles, *titles)
                val tabCallback = tabLayout.pageChangeCallback
                // Unregistering before registering keeps the tab layout's callback from being
                // added twice on repeated attaches.
                tabLayout.viewPager2?.unregisterOnPageChangeCallback(tabCallback)
                tabLayout.viewPager2?.registerOnPageChangeCallback(tabCallback)
                tabLayout.notifyDataSetChanged()
            }

            val tabSelectedPosition = item.curSelectedPager
            // Selecting the page is posted so it runs after the current pass. Exposure is reported
            // at once for the same index, which reportChannelExposure clamps if it is out of
            // range.
            ipagerNews.post(SelectPageRunnable(ipagerNews, tabSelectedPosition, tabLayout, 13))
            reportChannelExposure(item, tabSelectedPosition)
            val selectedId = item.channels?.getOrNull(tabSelectedPosition)?.id
            if (selectedId != null) {
                selectedChannelId = selectedId
            }
            // The shown-channel callback runs only when the selected index resolved to a channel
            // id.
            if (selectedChannelId.length > 0) {
                ChannelReporter.onChannelShown(selectedChannelId)
            }

            ipagerNews.post(NewsPagerRunnable(this, ipagerNews, item, 0))
            // The outline uses the hot_news_corner_radius dimension and clips the card's content
            // to it.
            container.outlineProvider = RoundedOutlineProvider(context.resources.getDimension(R.dimen.hot_news_corner_radius), 0)
            container.clipToOutline = true

            // Same once-per-start timing as the other rows, for the hot search card.
            if (HotSearchCompleteTimeEvent.startTime != 0L && SystemClock.elapsedRealtime() >= HotSearchCompleteTimeEvent.startTime) {
                val completeTime = SystemClock.elapsedRealtime() - HotSearchCompleteTimeEvent.startTime
                val event = HotSearchCompleteTimeEvent("hot_search_complete_time")
                event.put("time", completeTime.toString())
                event.report()
                HotSearchCompleteTimeEvent.startTime = 0L
            }
        }
    }

    override fun onViewRecycled(holder: BaseViewHolder) {
        super.onViewRecycled(holder)
    }

    /**
     * Walks positions from the first to the last visible row, inclusive. It fires once-only events
     * per row kind and then reports a module number for every row whose kind maps to one.
     */
    fun reportVisibleItemExposure() {
        val listView = recyclerView
        // The outer list's layout manager must be a LinearLayoutManager.
        val mLayoutManager = listView?.layoutManager as LinearLayoutManager
        var i = mLayoutManager.findFirstVisibleItemPosition()
        val lastVisible = mLayoutManager.findLastVisibleItemPosition()
        // Returns when no row is visible or the range is inverted.
        if (i < 0 || lastVisible < 0 || i > lastVisible) return

        while (true) {
            val view = mLayoutManager.findViewByPosition(i)
            // Views that exist but are off screen are skipped; a missing view is still counted
            val hidden = if (view != null && view.height > 0 && view.width > 0) {
                val rect = Rect()
                !view.getGlobalVisibleRect(rect) || rect.isEmpty
            } else {
                false
            }

            if (!hidden) {
                val item = getItemOrNull(i)
                if (item != null) {
                    // Types 2, 3, 4 and 5 report their own number and type 0 reports 0. Type 1
                    // reports 1 after its nested events. Type 7 reports 9 or nothing, and any
                    // other type reports nothing.
                    val finalAction = when (item.type) {
                        5 -> 5
                        2 -> 2
                        1 -> {
                            val rowView = mLayoutManager.findViewByPosition(i)
                            if ((rowView as? RecyclerView) != null) {
                                val rowAdapter = rowView.adapter
                                if (rowAdapter != null) {
                                    val gridAdapter = rowAdapter as? SuggestAdapter
                                    if (gridAdapter != null) {
                                        // Positions count every entry, including null and ad
                                        // entries that are skipped. Example: entries [ad, A]
                                        // report A at show_position 2.
                                        val iterator = gridAdapter.entries.listIterator()
                                        while (iterator.hasNext()) {
                                            val nextIndex = iterator.nextIndex()
                                            val entity = iterator.next() ?: continue
                                            if (entity.isAd()) {
                                                continue
                                            }
                                            val appName = entity.title.toString()
                                            val packageName = entity.packageName
                                            val aiPackages = gridAdapter.predictions
                                            // miai_output is true only when the entry's package is
                                            // in a non-empty predictions list.
                                            val fromAi = if (!aiPackages.isNullOrEmpty()) {
                                                aiPackages.contains(packageName)
                                            } else {
                                                false
                                            }
                                            val showPosition = nextIndex + 1
                                            // Deduplicated by app title, so two entries with the
                                            // same title report once.
                                            if (!AppSugShowEvent.reportedApps.contains(appName)) {
                                                val event = AppSugShowEvent("b_app_sug_show")
                                                event.put("app", appName)
                                                event.put("show_position", showPosition.toString())
                                                (event.params as HashMap<String, Any>)["miai_output"] = fromAi
                                                event.report()
                                                AppSugShowEvent.reportedApps.add(appName)
                                            }
                                        }
                                    }
                                }
                            }

                            val preDownload = PreDownloadHolder.state
                            if (preDownload.enabled) {
                                val appName = preDownload.appName
                                // The show event fires once, guarded by a static flag. The
                                // exposure count below is guarded by its own flag on the shared
                                // state.
                                if (!PreDownloadShowEvent.reported) {
                                    PreDownloadShowEvent.reported = true
                                    val event = PreDownloadShowEvent("Spredownload_show")
                                    event.put("app_name", appName)
                                    val region = app.util2.CommonUtils.getRegion()
                                    event.put("country", region)
                                    event.report()
                                }
                                if (!preDownload.exposed) {
                                    preDownload.exposed = true
                                    // The count is raised in memory and written to prefs under
                                    // sp_predownload_show_count; the log line reads the stored
                                    // value back.
                                    val showCount = preDownload.showCount + 1
                                    preDownload.showCount = showCount
                                    val prefStore = SearchPrefs.getPrefs()
                                    prefStore.putInt(showCount, "sp_predownload_show_count")
                                    Logger.debug(
                                        "PreDownloadAppController",
                                        "Pre-download app, the number of exposures plus 1, currently :" +
                                            (prefStore.sharedPreferences as SharedPreferences).getInt("sp_predownload_show_count", 0)
                                    )
                                }
                            }

                            if (PreInstallIconManager.getInstance().hasLoaded) {
                                val preinstallManager = PreInstallIconManager.getInstance()
                                try {
                                    if (preinstallManager.hasLoaded) {
                                        for (icon in preinstallManager.iconItems) {
                                            // Icons that are not valid, or whose position is not
                                            // in availableKeys, are skipped.
                                            if (!icon.isValid() || !preinstallManager.availableKeys.contains(icon.position)) {
                                                continue
                                            }
                                            val iconKey = icon.displayName
                                            var iconAppName = icon.name
                                            // An empty name falls back to the package name for the
                                            // event and its dedup set.
                                            if (iconAppName.length == 0) {
                                                iconAppName = icon.pkg
                                            }
                                            if (!PreinstallIconEvent.reportedApps.contains(iconAppName)) {
                                                PreinstallIconEvent.reportedApps.add(iconAppName)
                                                val event = PreinstallIconEvent()
                                                event.put("action", "1")
                                                event.put("app_name", iconAppName)
                                                event.report()
                                            }
                                            // extraKeys keeps each display name counted at most
                                            // once in showCount. The count is stored only when the
                                            // display name is non-empty, since it forms part of
                                            // the pref key.
                                            if (!preinstallManager.extraKeys.contains(iconKey)) {
                                                preinstallManager.extraKeys.add(iconKey)
                                                icon.showCount++
                                                val countKey = icon.displayName
                                                if (countKey.length > 0) {
                                                    SearchPrefs.getPrefs().putInt(icon.showCount, "sp_preinstall_icon_show_count_$countKey")
                                                }
                                            }
                                        }
                                    }
                                } catch (e: Exception) {
                                }
                            }
                            // Exceptions while walking icons are swallowed, and the row still
                            // reports 1.
                            1
                        }
                        3 -> 3
                        4 -> 4
                        7 -> run {
                            // Reports nothing unless the selected tab's content is loaded and each
                            // view down to the inner list resolves; any missing piece gives -1.
                            if (item !is NewsCardItem || !item.isSelectedTabContentLoaded) return@run -1
                            val cardView = mLayoutManager.findViewByPosition(i) ?: return@run -1
                            val pager = cardView.findViewById<ViewPager2>(R.id.pager) ?: return@run -1
                            val pagerView = pager.getChildAt(0) as? RecyclerView ?: return@run -1
                            val childItem = pagerView.findViewHolderForAdapterPosition(pager.currentItem) ?: return@run -1
                            val childItemView = childItem.itemView.findViewById<RecyclerView>(R.id.rv_list) ?: return@run -1
                            val layoutManager = childItemView.layoutManager ?: return@run -1
                            val firstVisible: Int
                            val lastChildVisible: Int
                            if (layoutManager is LinearLayoutManager) {
                                firstVisible = layoutManager.findFirstVisibleItemPosition()
                                lastChildVisible = layoutManager.findLastVisibleItemPosition()
                            } else if (layoutManager is StaggeredGridLayoutManager) {
                                // For a staggered grid, the first visible position is the first
                                // span's value and the last is the largest across spans.
                                firstVisible = layoutManager.findFirstVisibleItemPositions(null).firstOrNull() ?: -1
                                lastChildVisible = layoutManager.findLastVisibleItemPositions(null).maxOrNull() ?: -1
                            } else {
                                return@run -1
                            }
                            if (firstVisible == -1) return@run -1
                            // An inner list scrolled past its first item counts as shown.
                            if (firstVisible > 0) {
                                reportChannelExposure(item, item.curSelectedPager)
                                return@run 9
                            }
                            val mChildView = layoutManager.findViewByPosition(0) ?: return@run -1
                            val rect = Rect()
                            // Read as (first item fully visible) or (more than one item visible).
                            // Example: first item 300 px tall with 300 px on screen reports 9;
                            // with 200 px and only item 0 visible it reports nothing.
                            if (mChildView.getGlobalVisibleRect(rect) && rect.height() >= mChildView.height || lastChildVisible > 0) {
                                reportChannelExposure(item, item.curSelectedPager)
                                9
                            } else {
                                -1
                            }
                        }
                        0 -> {
                            // Reported once, guarded by a static flag, while the module number 0
                            // is reported on every pass.
                            if (!AiSearchBannerShowEvent.reported) {
                                AiSearchBannerShowEvent("ai_search_banner_show").report()
                                AiSearchBannerShowEvent.reported = true
                            }
                            0
                        }
                        else -> -1
                    }

                    // -1 marks rows with nothing to report.
                    if (finalAction != -1) {
                        CommonUtils.reportModuleShow(finalAction)
                    }
                }
            }
            // The check comes after the row is handled, so the last visible row is included.
            if (i == lastVisible) {
                return
            }
            i++
        }
    }

    /**
     * Sets the pager height to the list's inner height minus the pager's offset within its card,
     * so the pager fills the list below the card's upper part. Example: list 2000 px, padding top
     * 40 and bottom 60 with clipToPadding, offset 200 gives 1700.
     */
    fun adjustNewsPagerHeight(newsPager: ViewPager2, hotNewsListItem: NewsCardItem) {
        val listView = recyclerView ?: return
        // Returns until the list and card have been measured.
        if (listView.height <= 0) return
        val cardView = newsPager.parent?.parent as? View ?: return
        if (cardView.height <= 0) return

        // Offset of the pager from the top of its card
        var offsetTop = 0
        // Adds each view's top on the way up from the pager to the card. It stops early if a
        // parent is not a View.
        var current: View = newsPager
        while (current !== cardView) {
            offsetTop += current.top
            current = current.parent as? View ?: break
        }
        // A zero offset, such as before layout, leaves the height unchanged.
        if (offsetTop <= 0) return

        // Bottom padding is subtracted only when the list clips to padding.
        val bottomPadding = if (listView.clipToPadding) listView.paddingBottom else 0
        val pagerHeight = listView.height - listView.paddingTop - bottomPadding - offsetTop
        if (pagerHeight <= 0) return

        val layoutParams = newsPager.layoutParams
        // The layout params are reassigned only on a change, so an unchanged height requests no
        // new layout.
        if (layoutParams.height != pagerHeight) {
            layoutParams.height = pagerHeight
            newsPager.layoutParams = layoutParams
        }
    }
}
