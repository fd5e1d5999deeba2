package app.finder.adapter

import android.view.View
import app.finder.base.ItemViewHolder
import com.mi.appfinder.common.bean.AppEntity
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.SearchItemDbManager

/**
 * Click on an app of an AppItemAdapter grid: the click is stored for the app's ranking and the app
 * opens. An app that is not installed has nothing to open.
 */
class AppItemClickListener(
    private val adapter: AppItemAdapter,
    private val installed: Boolean,
    private val entity: AppEntity,
    @Suppress("unused") private val holder: ItemViewHolder?,
    @Suppress("unused") private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        CardScrollTracker.updateVisiblePage(view)
        if (!installed) return
        SearchItemDbManager.insertSearchItemForClick("APP", entity)
        entity.open(adapter.context)
    }
}
