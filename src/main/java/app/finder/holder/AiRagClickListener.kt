package app.finder.holder

import android.view.View
import app.dispatch2.AppUtils

/**
 * Clicks on the AI summary card's icons, selected by [kind]: 0 = the icon (a close mark while the
 * summary loads) and 1 = the close mark both take the card off the list; 2 = thumbs up marks the
 * summary as liked. Each click is tracked with its kind.
 */
class AiRagClickListener(val holder: AiRagViewHolder, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0, 1 -> {
                holder.layoutParams.height = 0
                holder.itemView.layoutParams = holder.layoutParams
                holder.itemView.visibility = View.GONE
            }
            2 -> holder.thumbImage.isSelected = !holder.thumbImage.isSelected
        }
        AppUtils.trackLocalRagResultClick(kind.toString())
    }
}
