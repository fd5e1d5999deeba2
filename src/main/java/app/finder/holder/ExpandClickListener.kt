package app.finder.holder

import android.view.View

/**
 * Click on a card's arrows: kind 0 expands or collapses the card's rows, kind 1 (the group card's
 * "more" arrow) hands the card's position to the page's listener.
 */
class ExpandClickListener(private val holder: BaseCardViewHolder, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (kind == 0) {
            holder.setExpanded(!holder.isExpandedState)
        } else {
            holder.clickListener?.onProgress(holder.bindingAdapterPosition)
        }
    }
}
