/*
 * Holds the title, icon and name views of one webpage row, looked up once when the holder is
 * created so binding can reuse them.
 */
package com.mi.ai.search.business.answers

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class WebpageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val titleView: TextView = itemView.findViewById(2131428743)
    val iconView: ImageView = itemView.findViewById(2131428746)
    val nameView: TextView = itemView.findViewById(2131428747)
}
