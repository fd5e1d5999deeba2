/*
 * Shows a SuggestionsGroupBean's CharSequence contents in a nested RecyclerView, using a new
 * SuggestionAdapter with the hot-suggestion item layout on each bind. bindGroup sets fixed dp
 * padding, then submits either a preview of the first five entries, kept in expandedContents, or
 * the whole list. setExpanded switches between the bean's contents and that preview.
 */
package app.finder.holder

import android.content.Context
import android.view.View
import app.finder.adapter.SuggestionAdapter
import app.utils.CommonUtils
import com.mi.appfinder.ui.globalsearch.searchPage.bean.SuggestionsGroupBean
import search.callback.ProgressListener

class SuggestionsGroupViewHolder(itemView: View) : BaseCardViewHolder(itemView) {

    var adapter: SuggestionAdapter? = null
    /**
     * A preview of at most five suggestions, refilled by bindGroup and submitted by
     * setExpanded(false).
     */
    lateinit var expandedContents: ArrayList<CharSequence>

    override fun getPreviewLimit(): Int {
        throw NullPointerException()
    }

    override fun setExpanded(expanded: Boolean) {
        if (expanded) {
            (boundItem as? SuggestionsGroupBean)?.let {
                // Expanding submits the bean's full contents when boundItem is a
                // SuggestionsGroupBean, and nothing otherwise.
                adapter?.submitList(it.contents)
            }
        } else {
            adapter?.submitList(expandedContents)
        }
    }

    override fun bind(
        context: Context,
        item: Any?,
        progressListener: ProgressListener,
        index: Int,
        expanded: Boolean
    ) {

        val groupData = item as SuggestionsGroupBean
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
        item: SuggestionsGroupBean,
        progressListener: ProgressListener,
        index: Int,
        expanded: Boolean
    ) {
        super.bind(context, item, progressListener, index, expanded)
        // A new adapter on each bind replaces the one attached to the inner RecyclerView.
        this.adapter = SuggestionAdapter(
            R.layout.item_search_hot_suggestion,
            context,
            null
        ).also { adapter ->
            val recyclerView = this.innerRecyclerView

            recyclerView.isNestedScrollingEnabled = false

            recyclerView.adapter = adapter

        }

        titleView.text = item.title

        val recyclerView = this.innerRecyclerView
        // The padding is 16dp on the sides and bottom and 8dp on top, converted to pixels by
        // CommonUtils.dpToPx, and is reset on every bind.
        recyclerView.setPadding(
            CommonUtils.dpToPx(16), CommonUtils.dpToPx(8),
            CommonUtils.dpToPx(16), CommonUtils.dpToPx(16)
        )

        // A null contents list leaves the toggle and the adapter as they were.
        val contents = (this.boundItem as? SuggestionsGroupBean)?.contents

        // The preview size here is a fixed 5, not getPreviewLimit(). Example: 8 suggestions show the
        // first 5, with the toggle visible only while collapsed. Five or fewer are shown whole.
        contents?.let { currentItems ->
            if (currentItems.size > 5) {
                updateToggleVisibility(!expanded)
                expandedContents.clear()
                for (i in 0 until 5) {
                    expandedContents.add(currentItems[i])
                }
                this.adapter?.submitList(expandedContents)
            } else {
                updateToggleVisibility(false)
                this.adapter?.submitList(currentItems)
            }
        }
    }
}
