package app.finder.holder

import android.view.View
import app.finder.adapter.ItemClickListener
import app.finder.adapter.SearchResultAdapter
import app.finder.model.ListItem

/**
 * Runnable and click listener of the AI summary card and the widget results, selected by [kind]:
 * 0 = after a typed chunk, the card height follows its text again; 1 = a new request starts, the
 * card shrinks back to the icon; 6 = the widget result's instant button, which opens the result
 * as a tap on its row does.
 */
class ActionClickListener2(
    val target: Any?,
    val view: View?,
    val item: ListItem?,
    val kind: Int
) : Runnable, View.OnClickListener {

    constructor(holder: AiRagViewHolder, kind: Int) : this(holder, null, null, kind)

    override fun run() {
        when (kind) {
            0 -> {
                val holder = target as AiRagViewHolder
                holder.layoutParams.height = holder.wrapContentSize
                holder.itemView.layoutParams = holder.layoutParams
            }
            1 -> {
                val holder = target as AiRagViewHolder
                holder.layoutParams.height = holder.iconSize.toInt()
                holder.itemView.layoutParams = holder.layoutParams
            }
        }
    }

    override fun onClick(clicked: View) {
        if (kind == 6) {
            ItemClickListener(target as SearchResultAdapter, false, item!!, false, false, null).onClick(clicked)
        } else {
            run()
        }
    }
}
