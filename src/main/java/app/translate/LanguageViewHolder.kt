/*
 * Caches the label and check icon of one language row; construction fails if the inflated layout
 * lacks either id.
 */
package app.translate

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class LanguageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val label: TextView = itemView.findViewById(R.id.language_label)!!
    val checkIcon: ImageView = itemView.findViewById(R.id.language_check)!!
}
