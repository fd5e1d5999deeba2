package app.finder.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The "search in apps" card: its title and the row of app icons. */
class SearchInAppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    lateinit var recycler: RecyclerView
    lateinit var container: View
    lateinit var titleView: TextView
}
