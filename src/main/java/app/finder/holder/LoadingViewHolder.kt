package app.finder.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The loading placeholder card. */
class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
