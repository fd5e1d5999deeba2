package bindings

import android.view.View
import adapter.BaseViewHolder
import app.feed.ZeroPageListAdapter

/** Binds the AI banner state to its row (kind 4): the row shows only while the state is true. */
class HolderBinder(val kind: Int, val holder: BaseViewHolder, val adapter: ZeroPageListAdapter) : (Any?) -> Unit {
    override fun invoke(state: Any?) {
        holder.itemView.visibility = if (state == true) View.VISIBLE else View.GONE
    }
}
