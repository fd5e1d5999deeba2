package app.finder.holder

import android.content.Context
import android.view.View
import app.finder.adapter.ShortcutAdapter
import com.mi.appfinder.ui.globalsearch.searchPage.bean.ShortcutsGroupBean
import search.callback.ProgressListener

/**
 * Card holder for a ShortcutsGroupBean. Every list update goes through submitList below.
 */
class ShortcutsGroupViewHolder(itemView: View) : BaseCardViewHolder(itemView) {

    var adapter: ShortcutAdapter? = null
    lateinit var expandedItems: ArrayList<Any>

    override fun setExpanded(expanded: Boolean) {
        if (expanded) {
            (boundItem as? ShortcutsGroupBean)?.let {
                submitList(this.adapter, it.infoList)
            }
        } else {
            submitList(this.adapter, expandedItems)
        }
    }

    override fun bind(
        context: Context,
        item: Any,
        progressListener: ProgressListener,
        index: Int,
        expanded: Boolean
    ) {

        val groupData = item as ShortcutsGroupBean

        super.bind(context, groupData, progressListener, index, expanded)

        // A fresh adapter on each bind replaces the inner RecyclerView's adapter.
        this.adapter = ShortcutAdapter(
            context = context,
            iskeyword = false
        ).also { adapter ->
            val recyclerView = this.innerRecyclerView

            recyclerView.isNestedScrollingEnabled = false

            recyclerView.adapter = adapter

        }

        tvTitle.text = groupData.title

        val items = (this.boundItem as? ShortcutsGroupBean)?.infoList

        // Above previewLimit, the first previewLimit items become the preview, and the toggle is
        // shown only while collapsed. Otherwise the whole list is shown with no toggle.
        items?.let { currentItems ->
            if (currentItems.size > this.previewLimit) {
                updateToggleVisibility(!expanded)
                expandedItems.clear()
                for (i in 0 until this.previewLimit) {
                    expandedItems.add(currentItems[i])
                }
                submitList(this.adapter, expandedItems)
            } else {
                updateToggleVisibility(false)
                submitList(this.adapter, currentItems)
            }
        }
    }

    // Defers the update while the RecyclerView is computing its layout
    fun submitList(adapter: ShortcutAdapter?, list: List<Any>?) {
        val recyclerView = this.innerRecyclerView
        if (recyclerView.c0()) {
            // The posted update uses the adapter passed in, so a later bind that swaps adapters
            // does not redirect it.
            recyclerView.post {
                adapter?.submitList(list)
            }
        } else {
            adapter?.submitList(list)
        }
    }
}
