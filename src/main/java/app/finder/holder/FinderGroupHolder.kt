/*
 * Binds a group card that shows action entries in a four-column grid inside a nested RecyclerView.
 * Each bind builds a new SearchResultDelegate and turns the container's ActionEntry elements into
 * ListItems built with the group's layout type. It then submits either all of them or a slice as
 * long as the preview limit. The full list and the slice are kept as fields, so setExpanded can
 * swap between them later without rebinding.
 */
package app.finder.holder

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.finder.adapter.SearchResultDelegate
import app.tasks.RoundedOutlineProvider
import app.tasks.SpacingDecoration
import app.finder.bean.ContainerGroupBean
import app.finder.model.ListItem
import com.mi.appfinder.ui.globalsearch.searchPage.bean.FinderExtendsGroupBean
import search.callback.ProgressListener
import result.ActionEntry
import model.AppFinderContainer
import app.overlay.dpToPx

class FinderGroupHolder(itemView: View) : BaseCardViewHolder(itemView) {
    /**
     * Full list from the last bind. setExpanded(true) submits it.
     */
    private var items = arrayListOf<ListItem>()
    private val spanCount = 4
    private var adapter: SearchResultDelegate? = null
    /**
     * Preview slice. bindGroup fills it only when the items exceed the preview limit.
     */
    private var visibleItems = ArrayList<ListItem>(getPreviewLimit())
    private var groupId: Int = 45

    override fun getCardType(): Int {
        // Returns view type 7 as the card type and -1 for any other view type.
        return if (itemViewType == 7) itemViewType else -1
    }

    override fun isGroupCard(): Boolean {
        return itemViewType == 7
    }

    override fun setExpanded(expanded: Boolean) {
        if (expanded) {
            adapter?.submitList(items)
        } else {
            adapter?.submitList(visibleItems)
        }
    }

    override fun bind(
        context: Context,
        result: Any?,
        animationHandler: ProgressListener,
        holder: Int,
        isUpdate: Boolean
    ) {
        bindGroup(
            context,
            result as FinderExtendsGroupBean,
            animationHandler,
            holder,
            isUpdate
        )
    }

    fun bindGroup(
        context: Context,
        result: FinderExtendsGroupBean,
        animationHandler: ProgressListener,
        holder: Int,
        isUpdate: Boolean
    ) {
        super.bind(context, result, animationHandler, holder, isUpdate)
        val delegate = SearchResultDelegate(context,(result.contents as
                ContainerGroupBean).container as AppFinderContainer,
            result.source!!,
            isUpdate,
            1)
        // Registers a layout for item type 45, the same value groupId starts with.
        delegate.addItemType(45, R.layout.adapter_action)
        this.adapter = delegate
        // groupId must be assigned before the map below, because each ListItem is built with it.
        this.groupId = result.contents.layoutType

        val titleTemplate = result.contents
            .container.mElements?.filterIsInstance<ActionEntry>()
        // filterIsInstance drops elements of other types, and a null element list becomes an empty
        // list.
        items = ArrayList((titleTemplate ?: emptyList())
            .map {
                ListItem(groupId,it)
            })

        val recyclerView: RecyclerView = innerRecyclerView
        // Disable nested scrolling
        recyclerView.isNestedScrollingEnabled =  false

        recyclerView.adapter = adapter

        val title = result.title

        titleView.text = title
        // Removes the decoration added by an earlier bind, so rebinding a recycled holder does not
        // stack spacing.
        if (recyclerView.itemDecorationCount != 0) {
            recyclerView.removeItemDecorationAt(0)
        }
        recyclerView.layoutManager = GridLayoutManager(context, spanCount)
        recyclerView.addItemDecoration(
            SpacingDecoration(2.6f.dpToPx(context))
        )

        // The toggle shows only when isUpdate is false. For example, with a limit of 8 and 10
        // items, 8 are submitted and the toggle appears.
        if (items.size > getPreviewLimit()) {
            (!isUpdate).let { updateToggleVisibility(it) }
            visibleItems = ArrayList(items.take(getPreviewLimit()))
            adapter?.submitList(visibleItems)
        } else {
            updateToggleVisibility(false)
            adapter?.submitList(items)
        }

        val radius = 16f.dpToPx()
        if (radius < 0) return
        // Clips the grid to rounded corners with a 16 dp radius.
        recyclerView.outlineProvider = RoundedOutlineProvider(radius.toFloat(), 3)
        recyclerView.clipToOutline = true

    }

}
