package app.delegate

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * A page of a gallery preference: its title and summary.
 */
class GalleryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    lateinit var titleView: TextView
    lateinit var summaryView: TextView
}
