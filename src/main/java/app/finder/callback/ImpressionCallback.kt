package app.finder.callback

import app.finder.adapter.SearchResultAdapter
import app.finder.json.MultiImageHolder
import app.finder.model.ListItem
import app.search.base.AdClickListener

/**
 * Ad listener of a suggestion row that carries a native ad (kind 15): a click on the ad is
 * reported as a click on the row that [holder] names (adapter, list item, position).
 */
class ImpressionCallback(val holder: MultiImageHolder, val kind: Int) : AdClickListener {
    override fun onAdClicked() {
        (holder.primary as SearchResultAdapter).reportClick(holder.secondary as ListItem, holder.value)
    }
}
