/*
 * Shows a group's ExtendsBean rows in an inner list whose adapter is rebuilt on each bind. bind
 * keeps the first getPreviewLimit() rows in items and shows the toggle only when rows were cut
 * off; setExpanded swaps the adapter between all rows and that preview.
 */
package app.finder.holder

import android.content.Context
import android.view.View
import app.finder.adapter.ExtendsResultAdapter
import com.mi.appfinder.ui.globalsearch.searchPage.bean.ExtendsBean
import com.mi.appfinder.ui.globalsearch.searchPage.bean.ExtendsGroupBean
import search.callback.ProgressListener

/**
 * The local files card: the ExtendsBean rows of an ExtendsGroupBean in a ExtendsResultAdapter,
 * the first getPreviewLimit() of them while collapsed.
 */
class SmsViewHolder(itemView: View) : BaseCardViewHolder(itemView) {
    var items = ArrayList<ExtendsBean>()
    var selectedIndex = -1
    private var adapter: ExtendsResultAdapter? = null

    @Suppress("UNCHECKED_CAST")
    override fun setExpanded(expanded: Boolean) {
        // When the bound item is not an ExtendsGroupBean or has no contents, this returns before
        // the icon changes.
        val contents = (boundItem as? ExtendsGroupBean)?.contents as List<ExtendsBean>? ?: return
        updateExpandIcon(expanded)
        adapter?.submitList(if (expanded) contents else items)
    }

    @Suppress("UNCHECKED_CAST")
    override fun bind(context: Context, item: Any?, listener: ProgressListener, position: Int, collapsible: Boolean) {
        super.bind(context, item, listener, position, collapsible)
        val group = item as ExtendsGroupBean
        titleView.text = group.title
        val contents = group.contents as List<ExtendsBean>
        val adapter = ExtendsResultAdapter(context, group.type, false, true)
        this.adapter = adapter
        innerRecyclerView.isNestedScrollingEnabled = false
        innerRecyclerView.adapter = adapter
        // For example, 7 rows with a limit of 3 keep rows 0 to 2 and show the toggle, while 2 rows
        // keep both and hide it.
        items = ArrayList(contents.take(getPreviewLimit()))
        updateToggleVisibility(contents.size > items.size)
        adapter.submitList(items)
    }
}
