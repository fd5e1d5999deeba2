package app.finder.adapter

import android.view.View
import app.finder.base.ItemViewHolder
import com.mi.appfinder.common.bean.FinderEntity

/**
 * Click on an app row of a FinderAdapter: kind 0 is the row's action button, kind 1 the row. Both
 * hand the app and the row's position to FinderAdapter.handleClick.
 */
class FinderClickListener(
    private val adapter: FinderAdapter,
    private val installed: Boolean,
    private val entity: FinderEntity,
    private val holder: ItemViewHolder?,
    @Suppress("unused") private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        CardScrollTracker.updateVisiblePage(view)
        adapter.handleClick(installed, false, entity, holder?.bindingAdapterPosition ?: -1)
    }
}
