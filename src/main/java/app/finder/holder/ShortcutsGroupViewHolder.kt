/*
 * Shows a ShortcutsGroupBean's infoList in a nested RecyclerView through a ShortcutAdapter that is
 * rebuilt on each bind. When the list is longer than getPreviewLimit(), a preview is kept in
 * expandedItems. Every submission, from bind and from setExpanded alike, goes through submitList,
 * which posts the update when the RecyclerView is in the middle of a layout pass.
 */
package app.finder.holder

import android.content.Context
import com.mi.appfinder.common.bean.ShortcutEntity
import android.view.View
import app.finder.adapter.ShortcutAdapter
import com.mi.appfinder.ui.globalsearch.searchPage.bean.ShortcutsGroupBean
import search.callback.ProgressListener

class ShortcutsGroupViewHolder(itemView: View) : BaseCardViewHolder(itemView) {

    var adapter: ShortcutAdapter? = null
    /**
     * The preview, refilled on bind and submitted again by setExpanded(false).
     */
    lateinit var expandedItems: ArrayList<ShortcutEntity>

    override fun setExpanded(expanded: Boolean) {
        if (expanded) {
            (boundItem as? ShortcutsGroupBean)?.let {
                // When expanding, nothing is submitted if boundItem is not a ShortcutsGroupBean.
                submitList(this.adapter, it.infoList)
            }
        } else {
            submitList(this.adapter, expandedItems)
        }
    }

    override fun bind(
        context: Context,
        item: Any?,
        progressListener: ProgressListener,
        index: Int,
        expanded: Boolean
    ) {

        val groupData = item as ShortcutsGroupBean

        super.bind(context, groupData, progressListener, index, expanded)

        // Each bind attaches a new adapter, replacing the previous one.
        this.adapter = ShortcutAdapter(context, false).also { adapter ->
            val recyclerView = this.innerRecyclerView

            recyclerView.isNestedScrollingEnabled = false

            recyclerView.adapter = adapter

        }

        titleView.text = groupData.title

        // The list comes from boundItem; if infoList is null, neither the toggle nor the adapter
        // is touched.
        val items = (this.boundItem as? ShortcutsGroupBean)?.infoList

        // Above getPreviewLimit(), the first getPreviewLimit() items become the preview, and the toggle is
        // shown only while collapsed. Otherwise the whole list is shown with no toggle.
        items?.let { currentItems ->
            if (currentItems.size > getPreviewLimit()) {
                updateToggleVisibility(!expanded)
                expandedItems.clear()
                for (i in 0 until getPreviewLimit()) {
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
    fun submitList(adapter: ShortcutAdapter?, list: List<ShortcutEntity>?) {
        val recyclerView = this.innerRecyclerView
        // RecyclerView does not allow adapter changes while it computes layout, so the submission
        // is posted to the view's queue and runs after the current pass.
        if (recyclerView.isComputingLayout) {
            recyclerView.post {
                adapter?.submitList(list)
            }
        } else {
            adapter?.submitList(list)
        }
    }
}
