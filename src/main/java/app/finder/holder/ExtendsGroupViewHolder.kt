/*
 * Shows a FinderContainer's BodyEntity elements in a nested RecyclerView through a MessageAdapter
 * that is created again on every bind. When the element count is above getPreviewLimit(),
 * bindGroup fills expandedItems with a preview. setExpanded later switches between the container's
 * full element list and that preview.
 */
package app.finder.holder

import android.content.Context
import android.view.View
import app.finder.adapter.MessageAdapter
import com.mi.appfinder.common.bean.FinderContainer
import model.BodyEntity
import com.mi.appfinder.ui.globalsearch.searchPage.bean.FinderExtendsGroupBean
import search.callback.ProgressListener

/**
 * The casts of mElements to List<BodyEntity> are unchecked, so the element type is not verified
 * where the cast happens.
 */
@Suppress("UNCHECKED_CAST")
class ExtendsGroupViewHolder(
    itemView: View
) : BaseCardViewHolder(itemView) {

    var adapter: MessageAdapter? = null
    /**
     * The preview list, refilled by bindGroup for long lists and submitted by setExpanded(false).
     */
    lateinit var expandedItems: ArrayList<BodyEntity>

    override fun setExpanded(expanded: Boolean) {
        if (expanded) {
            ((this.boundItem as? FinderExtendsGroupBean)?.contents as FinderContainer?)?.mElements?.let {
                this.adapter?.submitList(it as List<BodyEntity>)
            }
        } else {
            this.adapter?.submitList(this.expandedItems)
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

        // Each bind replaces the adapter that is attached to the inner RecyclerView.
        this.adapter = MessageAdapter(context, false).also { adapter ->
            val recyclerView = this.innerRecyclerView

            recyclerView.isNestedScrollingEnabled = false

            recyclerView.adapter = adapter

        }

        titleView.text = item.title

        // Items are read from boundItem rather than from the item argument. A null element list
        // leaves the adapter empty and the toggle as it was.
        val items = ((this.boundItem as? FinderExtendsGroupBean)?.contents as FinderContainer?)?.mElements

        // Lists longer than getPreviewLimit() show their first getPreviewLimit() entries, with the toggle
        // visible only while collapsed. Shorter lists are shown whole, with the toggle hidden.
        items?.let { currentItems ->
            if (currentItems.size > getPreviewLimit()) {
                updateToggleVisibility(!expanded)
                expandedItems.clear()
                for (i in 0 until getPreviewLimit()) {
                    expandedItems.add(currentItems[i] as BodyEntity)
                }
                this.adapter?.submitList(expandedItems)
            } else {
                updateToggleVisibility(false)
                this.adapter?.submitList(currentItems as List<BodyEntity>)
            }
        }
    }
}
