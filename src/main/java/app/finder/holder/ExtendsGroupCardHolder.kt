/*
 * Fills a group card's inner list from a FinderExtendsGroupBean and switches between a preview and
 * the full list. bindGroup runs the base binding, builds a SearchResultDelegate, and wraps each
 * ActionEntry as a row of type 44. It stores the full list and, when that exceeds the preview
 * limit, a shortened copy; setExpanded later submits whichever list matches. View type 10 makes
 * the card a group card with card type 10.
 */
package app.finder.holder

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.finder.adapter.SearchResultDelegate
import app.finder.bean.ContainerGroupBean
import app.finder.model.ListItem
import search.callback.ProgressListener
import model.AppFinderContainer
import result.ActionEntry
import com.mi.appfinder.ui.globalsearch.searchPage.bean.FinderExtendsGroupBean
import java.util.ArrayList

class ExtendsGroupCardHolder(view: View) : BaseCardViewHolder(view) {
    var expandedItems: ArrayList<ListItem>? = null
    var collapsedItems: ArrayList<ListItem>? = null

    var adapter: SearchResultDelegate? = null
    var lastPosition = 0


    override fun getCardType(): Int =
        if (itemViewType == 10) itemViewType else -1

    override fun isGroupCard(): Boolean = itemViewType == 10

    /**
     * Submits the full or preview list that bindGroup stored.
     */
    override fun setExpanded(expanded: Boolean) {
        val adapter = adapter
        if (expanded) {
            adapter?.submitList(expandedItems)
            return
        }

        adapter?.submitList(collapsedItems)
    }

    override fun bind(
        context: Context,
        item: Any?,
        listener: ProgressListener,
        position: Int,
        collapsible: Boolean
    ) {
        bindGroup(context, item as FinderExtendsGroupBean, listener, position, collapsible)
    }

    fun bindGroup(
        context: Context,
        group: FinderExtendsGroupBean,
        listener: ProgressListener,
        i: Int,
        z: Boolean
    ) {
        super.bind(context, group, listener, i, z)
        // Requires contents to be a ContainerGroupBean holding an AppFinderContainer and a
        // non-null source; otherwise the casts or the !! throw.
        val b = (group.contents as ContainerGroupBean).container
        val groupBean = b as AppFinderContainer
        this.adapter = SearchResultDelegate(
            context,
            groupBean,
            group.source!!,
            z,
            1
        ).apply {
            addItemType(
                44,
                R.layout.item_view_extend_app_icon
            )
        }

        // Items take row type 44, the one the delegate registers above; the group's layoutType
        // (41 for a recorder's in-app results) has no layout there.
        val entities = group.contents.container.mElements
        // Entries that are not ActionEntry are dropped, and a null element list gives an empty row
        // list.
        val items = entities?.filterIsInstance<ActionEntry>()
        val extendItems = ArrayList<ListItem>()
        items?.forEach { extendItems.add(ListItem(44, it)) }
        expandedItems = extendItems
        // Keeps the group's layoutType, not a list position.
        this.lastPosition = group.contents.layoutType
        this.innerRecyclerView.apply {
            setNestedScrollingEnabled(false)
            adapter = this@ExtendsGroupCardHolder.adapter
            val title = group.title
            titleView.text = title

            // Only the first decoration is removed, so at most one is cleared per bind.
            if (itemDecorationCount != 0) {
                removeItemDecorationAt(0)
            }
            // Orientation 1 is vertical, not reversed.
            layoutManager = LinearLayoutManager(context, 1, false)
        }


        // With a limit of 3, five rows show the first 3 and show the toggle unless the card is
        // collapsible, while two rows show both and hide the toggle.
        if (extendItems.size > getPreviewLimit()) {
            updateToggleVisibility(!z)
            val list = ArrayList(extendItems.take(getPreviewLimit()))
            collapsedItems = list

            val adapter = adapter
            adapter?.setItems(list)
        } else {
            updateToggleVisibility(false)
            adapter?.setItems(extendItems)
        }
    }


}
