package app.finder.holder

import android.view.View

/**
 * Click on the AI summary card's action button (kind 3, the minimize mark): the summary, its
 * divider and footer fold away, and a second click brings them back.
 */
class LoadTask(val holder: AiRagViewHolder, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val visibility = if (holder.summaryText.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        holder.summaryText.visibility = visibility
        holder.dividerView.visibility = visibility
        holder.footerView.visibility = visibility
        holder.layoutParams.height = holder.wrapContentSize
        holder.itemView.layoutParams = holder.layoutParams
    }
}
