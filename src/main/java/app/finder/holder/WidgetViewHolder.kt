package app.finder.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.finder.adapter.SearchAdapter
import com.mi.appfinder.ui.globalsearch.searchPage.bean.WidgetGroupBean

/** The service card: the widget previews of a WidgetGroupBean in a nested list. */
class WidgetViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var group: WidgetGroupBean? = null
    lateinit var container: View
    var adapter: SearchAdapter? = null
    lateinit var recycler: RecyclerView
}
