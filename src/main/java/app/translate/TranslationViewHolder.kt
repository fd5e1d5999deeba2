/*
 * Holds one translation row's two text views. The !! throws if either id is missing from the
 * layout.
 */
package app.translate

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class TranslationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val originView: TextView = itemView.findViewById(R.id.origin_text)!!
    val translationView: TextView = itemView.findViewById(R.id.translation_text)!!
}
