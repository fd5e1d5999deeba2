/*
 * Binds message entities into list rows: a title, a summary that can fall back to the body, a date
 * whose format depends on whether it falls in the current year, and a click handler. New lists go
 * through submitList, which works out a DiffUtil diff, swaps in the list with setItems and then
 * sends the changes to the adapter. A null list is handed straight to the base class instead.
 */
package app.finder.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import app.finder.base.BaseFinderAdapter
import app.finder.base.ItemViewHolder
import model.BodyEntity
import java.text.SimpleDateFormat
import java.util.Date

class MessageAdapter(
    context: Context,
    val compact: Boolean
) : BaseFinderAdapter<BodyEntity>(2131624028, context, null) {

    override fun submitList(list: List<BodyEntity>?) {
        if (list == null) {
            super.submitList(null)
            return
        }
        // The diff is calculated while the adapter still holds the old items and sent only after
        // setItems, so the change notifications arrive once the adapter already reports the new
        // list. Passing false turns off move detection, so reordered items show up as removals and
        // insertions.
        val diffResult = androidx.recyclerview.widget.DiffUtil.calculateDiff(DiffCallback(1, list, this), false)
        setItems(list)
        diffResult.dispatchUpdatesTo(this)
    }

    override fun bindItem(holder: ItemViewHolder?, item: BodyEntity) {
        if (holder != null) {
            val title = holder.getView(2131428951) as TextView?
            if (title != null) {
                title.text = item.title
            }
        }
        if (holder != null) {
            val summary = holder.getView(2131429001) as TextView?
            if (summary != null) {
                // Falls back to body when summary is null. Visibility depends on the text shown,
                // so the row is hidden only when that text is empty.
                val text = item.summary ?: item.body
                summary.text = text
                val body = item.body
                val len = text.length
                summary.visibility = if (len > 0) View.VISIBLE else View.GONE
            }
        }
        if (holder != null) {
            val date = holder.getView(2131428955) as TextView?
            if (date != null) {
                val dateMillis = item.date
                // A date of zero or less leaves the field empty instead of formatting the epoch.
                val formatted = if (dateMillis <= 0L) {
                    ""
                } else {
                    val d = Date(dateMillis)
                    val now = Date()
                    // Years are compared as formatted four-digit strings. A message dated in the
                    // current year uses the first resource's pattern, and one from any earlier or
                    // later year uses the second.
                    val sdfY = SimpleDateFormat("yyyy")
                    val sameYear = sdfY.format(d) == sdfY.format(now)
                    if (sameYear) {
                        val f1 = context.getString(2131952247)
                        SimpleDateFormat(f1).format(d)
                    } else {
                        val f2 = context.getString(2131952246)
                        SimpleDateFormat(f2).format(d)
                    }
                }
                date.text = formatted
            }
        }
        if (holder != null) {
            val root = holder.itemView
            // A fresh listener is set on every bind, replacing the one left over from the item
            // this recycled view showed before.
            root.setOnClickListener(SearchClickListener(holder, item, this, 4))
        }
    }
}
