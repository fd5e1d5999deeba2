package app.feed

import android.content.Context
import android.view.ViewGroup
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import app.news.BannerViewHolder
import app.news.BigImgNewsHolder
import app.news.MatchViewHolder
import app.news.MoreActionHolder
import app.news.NewsCardHolder
import app.news.NewsUtils
import app.tagged.TaggedWrapper
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Banner
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Doc
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.MoreAction
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.NewsViewHolderInfo

/**
 * The news list of one channel: a banner header while the page has banners, one card per doc
 * (its view type is the doc's style) and a load-more footer while more pages may come.
 */
class FeedAdapter(val context: Context, var channel: String?) : RecyclerView.Adapter<NewsViewHolderBase>() {
    val items: MutableList<Doc> = ArrayList()
    var banners: List<Banner> = emptyList()

    /** Whether the footer shows that another page is loading. */
    var hasMore = false
    var isFirstLoading = false
    val firstLoading: Boolean get() = isFirstLoading
    private var footerEnabled = true
    private var loadMoreDisabled = false
    private var loadingMore = false
    private var userVisible = false
    private var bannerVisible = false

    var subTab: String? = null
    var subType: String? = null
    var traceId: String? = null
    var channelTitle: String? = null
    var fromSource: String? = null
    var fromPage: String? = null
    var sportMode: String? = null
    var isSubPage = false
    var refreshTag: String? = null
    var liveInfo: Any? = null
    var moreAction: MoreAction? = null
    var sportsType: Any? = null
    var pageIndex: Int? = null
    var spanCount = 2
    var sessionMonitor: Any? = null

    /** Holds the channel's fragment as its target (the game categories are refreshed through it). */
    var listener: TaggedWrapper? = null
    var onItemClick: (() -> Unit)? = null
    var onMoreClick: (() -> Unit)? = null
    var onGameClick: (() -> Unit)? = null
    var loadingBanner: (() -> Unit)? = null

    var recyclerView: RecyclerView? = null

    @JvmName("updateHasMore")
    fun setHasMore(hasMore: Boolean) {
        if (this.hasMore == hasMore) return
        this.hasMore = hasMore
        notifyDataSetChanged()
    }

    @JvmName("updateFirstLoading")
    fun setFirstLoading(firstLoading: Boolean) {
        isFirstLoading = firstLoading
    }

    fun setFooterEnabled(enabled: Boolean) {
        if (footerEnabled == enabled) return
        footerEnabled = enabled
        notifyDataSetChanged()
    }

    fun setLoadMoreDisabled(disabled: Boolean) {
        loadMoreDisabled = disabled
    }

    fun setLoadingMore(loading: Boolean) {
        loadingMore = loading
    }

    fun showLoading(loading: Boolean) = setLoadingMore(loading)

    // The TikTok category switch's names: the selected type, an emptied list, the first load.
    var categoryId: String?
        get() = subType
        set(value) { subType = value }

    fun reset() {
        items.clear()
        notifyDataSetChanged()
    }

    fun setLoadingState(loading: Boolean) = setFirstLoading(loading)

    fun setUserVisible(visible: Boolean) {
        userVisible = visible
    }

    fun setBannerVisible(visible: Boolean) {
        bannerVisible = visible
    }

    fun addBanners(banners: List<Banner>) {
        this.banners = banners
        notifyDataSetChanged()
    }

    /** Reports a click on the card at [position] (the header counts as a position) to its click trackers. */
    fun reportItemClick(position: Int) {
        val doc = docAt(position) ?: return
        NewsUtils.reportTrackUrls(spanCount, doc.clickTrack, false)
    }

    private fun hasHeader() = banners.isNotEmpty()

    private fun hasFooter() = footerEnabled && !loadMoreDisabled && hasMore

    private fun docAt(position: Int): Doc? = items.getOrNull(if (hasHeader()) position - 1 else position)

    override fun getItemCount(): Int = items.size + (if (hasHeader()) 1 else 0) + (if (hasFooter()) 1 else 0)

    override fun getItemViewType(position: Int): Int {
        if (hasHeader() && position == 0) return VIEW_TYPE_HEADER
        return docAt(position)?.style ?: VIEW_TYPE_FOOTER
    }

    /** The banner header, the load-more footer, match (615, 619), "more" (620), sponsored big-image (622) and news cards. */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsViewHolderBase {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_HEADER -> BannerViewHolder(inflater.inflate(R.layout.news_item_banner, parent, false), channel ?: "")
            VIEW_TYPE_FOOTER -> SimpleNewsViewHolder(inflater.inflate(R.layout.news_item_footer, parent, false))
            615, 619 -> MatchViewHolder(inflater.inflate(R.layout.news_item_match, parent, false))
            620 -> MoreActionHolder(inflater.inflate(R.layout.news_item_more_action, parent, false)).also { it.moreAction = moreAction }
            622 -> BigImgNewsHolder(inflater.inflate(R.layout.news_item_big_img, parent, false))
            else -> NewsCardHolder(inflater.inflate(R.layout.news_item_card, parent, false))
        }
    }

    override fun onBindViewHolder(holder: NewsViewHolderBase, position: Int) {
        val doc = docAt(position) ?: if (holder is BannerViewHolder) Doc.create(VIEW_TYPE_HEADER, null) else return
        holder.bind(NewsViewHolderInfo(doc, position, channel, 0, null, banners))
        if (holder is BannerViewHolder || holder is MoreActionHolder) return
        // A card opens its doc's link, as the "more" card does (NewsUtils.openNewsTarget).
        holder.itemView.setOnClickListener {
            reportItemClick(position)
            NewsUtils.openNewsTarget(context, doc.linkInfo?.deepLink, doc.linkInfo?.oneLink, doc.linkInfo?.storeLink, channel, 2)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }

    companion object {
        const val VIEW_TYPE_HEADER = -2
        const val VIEW_TYPE_FOOTER = -1

        /** The types that take a whole row of the grid. */
        @JvmField
        val SPECIAL_VIEW_TYPES = setOf(VIEW_TYPE_HEADER, VIEW_TYPE_FOOTER)

        /** Replaces the header's banners with [banners] of a newer page. */
        @JvmStatic
        fun refreshHeader(adapter: FeedAdapter, banners: MutableList<Banner>) {
            adapter.addBanners(banners)
        }
    }
}
