/*
 * Shows a group card's container of ActionEntry elements in a nested RecyclerView, choosing the
 * adapter by source and the layout manager by layoutType. bindGroup rebuilds elements and the
 * preview, registers one shared scroll listener on both the inner RecyclerView and the nearest
 * outer RecyclerView, and submits either the preview or the full list. setExpanded then switches
 * between those two lists. reportedPositions is cleared on each bind and filled by onItemSelected,
 * so an impression is reported at most once per position per bind.
 */
package app.finder.holder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.finder.adapter.BookingResultAdapter
import app.finder.adapter.SearchResultAdapter
import app.finder.adapter.SearchScrollListener
import app.news.NewsUtils
import app.task2.TaskDispatcher
import app.utils.CommonUtils
import com.mi.ai.search.business.answers.ItemSpacingDecoration
import com.mi.appfinder.searchable.bean.TikTokEntity
import com.mi.appfinder.ui.globalsearch.searchPage.bean.FinderExtendsGroupBean
import starter.ActivityStarter
import app.finder.base.BaseFinderAdapter
import app.finder.bean.ContainerGroupBean
import app.finder.dispatch.SearchSource
import app.finder.model.ListItem
import result.ActionEntry
import model.AppFinderContainer
import search.callback.ProgressListener
import logging.Logger

/**
 * Card holder that wraps a container's ActionEntry elements as ListItems for a
 * SearchResultAdapter (a BookingResultAdapter for hotels). It also reports TikTok impressions per
 * position.
 */
open class CardGroupViewHolder(itemView: View) : BaseCardViewHolder(itemView) {

    /**
     * The full list of wrapped entries, rebuilt on every bindGroup and submitted when the card is
     * expanded.
     */
    var elements = arrayListOf<ListItem>()
    /**
     * The preview list submitted while collapsed. It is replaced only when the list is longer than
     * getPreviewLimit() and the layout is not 0x2b.
     */
    var visibleElements = ArrayList<ListItem>(getPreviewLimit())
    var adapter: BaseFinderAdapter<Any?>? = null

    /**
     * Copied from the bound contents on each bind; 0x2b selects the horizontal layout and turns
     * off the preview split.
     */
    var layoutType = 0x29
    /**
     * Positions whose impression has already been sent since the last bind.
     */
    val reportedPositions = arrayListOf<Int>()

    /**
     * A single listener instance lets bindGroup remove it before adding it, so it is never
     * registered twice on the same RecyclerView.
     */
    val scrollListener = SearchScrollListener(this, 4)

    /**
     * Reports only when the first element's entry is the impression-tracked entity type. Example:
     * selecting position 2 twice after a bind sends one report, then logs that the item was
     * already exposed.
     */
    override fun onItemSelected(position: Int) {

        val firstItem = this.elements.firstOrNull()

        if (firstItem?.entry is TikTokEntity) {

            val holder = this.elements.getOrNull(position)

            holder?.let {
                if (!reportedPositions.contains(position)) {
                    val entity = it.entry as TikTokEntity
                    // Only the first impression track's URL and data are sent.
                    val firstImpTrack = entity.getImpTracks()?.firstOrNull()
                    val trackUrl = firstImpTrack?.getUrl()
                    val trackData = entity.getImpTracks()?.firstOrNull()?.getData()

                    NewsUtils.reportTrackUrls(
                        2,
                        ActivityStarter.toTrackList(
                            com.mi.appfinder.ui.globalsearch.zeroPage.bean.TrackInfo(trackUrl, trackData)
                        ),
                        true
                    )

                    reportedPositions.add(position)

                    Logger.debug("TikTokReport-imp", "Item $position is exposed")
                } else {
                    Logger.debug("TikTokReport-imp", "Item $position has been exposed")
                }
            }
        }
    }

    override fun getCardType(): Int {
        // View type 9 maps to card type 9 and view type 5 to 33. Any other view type gives -1, and
        // isGroupCard returns false for it.
        return if (itemViewType == 9) {
            9
        } else if (itemViewType == 5) {
            33
        } else {
            -1
        }
    }

    override fun isGroupCard(): Boolean {
        return itemViewType == 9 || itemViewType == 5
    }

    override fun setExpanded(expanded: Boolean) {
        if (expanded) {
            adapter?.submitList(elements)
        } else {
            adapter?.submitList(visibleElements)
        }
    }

    override fun bind(
        context: Context,
        item: Any?,
        progressListener: ProgressListener,
        index: Int,
        expanded: Boolean
    ) {
        val groupData = item as FinderExtendsGroupBean
        bindGroup(
            context = context,
            item = groupData,
            progressListener = progressListener,
            index = index,
            expanded = expanded
        )
    }

    fun bindGroup(
        context: Context,
        item: FinderExtendsGroupBean,
        progressListener: ProgressListener,
        index: Int,
        expanded: Boolean
    ) {
        super.bind(context, item, progressListener, index, expanded)

        // Cleared so that a recycled holder reports impressions again for the newly bound data.
        reportedPositions.clear()

        // Queues a TaskDispatcher for this holder on the view's message queue, so it runs after
        // this bind returns.
        itemView.post(TaskDispatcher(this, 23))

        // contents must be a ContainerGroupBean, or this cast throws ClassCastException.
        var finderContainer = (item.contents as ContainerGroupBean).container

        // Hotel rows bind through their own adapter, whose click opens the hotel's deeplink.
        this.adapter = if (item.source == SearchSource.BOOKING) BookingResultAdapter(context)
        else SearchResultAdapter(context, finderContainer, item.source!!, false, expanded)

        this.layoutType = item.contents.layoutType

        // Elements that are not ActionEntry are dropped, and a null element list gives an empty
        // elements list.
        val elementsList = finderContainer.mElements?.mapNotNull {
            it as? ActionEntry
        }

        elements = ArrayList(elementsList?.map {
            ListItem(layoutType, it)
        }.orEmpty())

        val recyclerView = this.innerRecyclerView

        recyclerView.isNestedScrollingEnabled = false
        recyclerView.adapter = this.adapter

        // Removing before adding keeps the listener registered once when a recycled holder is
        // bound again.
        recyclerView.removeOnScrollListener(scrollListener)
        recyclerView.addOnScrollListener(scrollListener)

        // Also listen on the closest enclosing RecyclerView
        val parentRecyclerView = this.itemView.parent as? ViewGroup
        var recyclerView2 = parentRecyclerView
        // Climbs the parent chain and stops at the first RecyclerView ancestor, which gets the
        // same listener.
        while (recyclerView2 != null) {
            if (recyclerView2 is RecyclerView) {
                recyclerView2.removeOnScrollListener(scrollListener)
                recyclerView2.addOnScrollListener(scrollListener)
                break
            }
            recyclerView2 = recyclerView2.parent as ViewGroup?
        }

        titleView.text = item.title

        val container = finderContainer
        // The expand button shows the container's icon only for an AppFinderContainer that sets
        // showIcon and has an icon; otherwise the button is hidden.
        if (container is AppFinderContainer && container.showIcon && container.icon != null) {
            this.expandButton?.visibility = View.VISIBLE
            this.expandButton?.setImageDrawable(container.icon)
        } else {
            this.expandButton?.visibility = View.GONE
        }

        // Removing the decoration at index 0 undoes the single spacing decoration that an earlier
        // horizontal bind added, so decorations don't pile up across rebinds.
        if (recyclerView.itemDecorationCount != 0) {
            recyclerView.removeItemDecorationAt(0)
        }

        // The horizontal layout drops the side padding and uses the spacing decoration instead.
        // Every other layout is vertical, with 16dp side padding and no decoration.
        if (layoutType == 0x2b) {
            recyclerView.setPadding(0, recyclerView.paddingTop, 0, recyclerView.paddingBottom)
            recyclerView.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            recyclerView.addItemDecoration(
                ItemSpacingDecoration(
                CommonUtils.dpToPx(16), CommonUtils.dpToPx(12),
                    1
                )
            )
        } else {
            recyclerView.setPadding(
                CommonUtils.dpToPx(16), recyclerView.paddingTop, CommonUtils.dpToPx(16), recyclerView.paddingBottom
            )
            recyclerView.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }
        // Example: if the limit were 3, five vertical elements would show the first 3, with the
        // toggle visible while collapsed. The same five in layout 0x2b are all shown, with no
        // toggle.
        if (elements.size > getPreviewLimit() && layoutType != 0x2b) {
            updateToggleVisibility(!expanded)
            visibleElements = ArrayList(elements.take(getPreviewLimit()))
            adapter?.submitList(visibleElements)
        } else {
            updateToggleVisibility(false)
            adapter?.submitList(elements)
        }
    }

}
