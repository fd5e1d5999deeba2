/*
 * Binds shortcut entities into rows showing a title, an app icon, a second round icon and a click
 * handler. submitList follows the same sequence as MessageAdapter. It diffs with a DiffCallback of
 * kind 2, sets the items, then sends the changes, and a null list goes straight to the base class.
 */
package app.finder.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import android.widget.ImageView
import android.widget.TextView
import app.finder.base.BaseFinderAdapter
import app.finder.base.ItemViewHolder
import app.finder.json.MultiImageHolder
import com.mi.appfinder.common.bean.ShortcutEntity
import com.mi.appfinder.ui.globalsearch.view.RoundImageView

class ShortcutAdapter(
    context: Context,
    val isSelectable: Boolean
) : BaseFinderAdapter<ShortcutEntity>(
    2131624052,
    context,
    null
) {
    override fun submitList(list: List<ShortcutEntity>?) {
        if (list == null) {
            super.submitList(null)
            return
        }
        // The diff is calculated before setItems and sent after it, so notifications arrive when
        // the adapter already holds the new list. Moves are not detected, so reorders appear as
        // removals and insertions.
        val diffResult = androidx.recyclerview.widget.DiffUtil.calculateDiff(DiffCallback(2, list, this), false)
        setItems(list)
        diffResult.dispatchUpdatesTo(this)
    }

    override fun bindItem(holder: ItemViewHolder?, item: ShortcutEntity) {
        if (holder != null) {
            val title = holder.getView(2131428992) as TextView?
            if (title != null) {
                // spanTitle is preferred whenever it is non-null. Wrapping the chosen text in
                // SpannableStringBuilder keeps any spans it carries.
                val text = if (item.spanTitle != null) {
                    item.spanTitle
                } else {
                    item.title
                }
                title.text = SpannableStringBuilder(text)
            }
        }
        if (holder != null) {
            val appIcon = holder.getView(2131428221) as ImageView?
            if (appIcon != null) {
                // Each icon view gets its own MultiImageHolder, so the app icon and the round icon
                // are loaded into separate targets.
                item.loadAppIcon(MultiImageHolder(appIcon, 0))
            }
        }
        if (holder != null) {
            val icon = holder.getView(2131428222) as RoundImageView?
            if (icon != null) {
                item.loadIcon(MultiImageHolder(icon, 0))
            }
        }
        if (holder != null) {
            val root = holder.itemView
            // A new listener on each bind ties the click to the shortcut currently bound to this
            // recycled view.
            root.setOnClickListener(SearchClickListener(holder, item, this, 5))
        }
    }
}
