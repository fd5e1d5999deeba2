package app.finder.base

import android.util.SparseArray
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row of a BaseFinderAdapter; finds its views by id once and keeps them. */
open class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val views = SparseArray<View>()

    /** The view with this id in the row, or null when the row has none. */
    fun getView(id: Int): View? {
        var view = views.get(id)
        if (view == null) {
            view = itemView.findViewById(id)
            if (view != null) views.put(id, view)
        }
        return view
    }
}
