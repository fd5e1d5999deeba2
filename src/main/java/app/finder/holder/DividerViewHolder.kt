package app.finder.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The divider card shown between the cards while results are loading. */
class DividerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
