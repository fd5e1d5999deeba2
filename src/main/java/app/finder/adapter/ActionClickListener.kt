package app.finder.adapter

import android.content.Intent
import android.net.Uri
import android.view.View
import app.finder.base.ItemViewHolder
import app.finder.model.ListItem
import starter.ActivityStarter

/**
 * The action buttons of a caller-id contact row: kind 0 writes a message to the contact's number,
 * kind 1 dials it. The number is the row's subtitle (text2). Either click is reported as a click
 * on the row.
 */
class ActionClickListener(
    val adapter: SearchResultAdapter,
    val item: ListItem,
    val holder: ItemViewHolder?,
    val button: View,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        val number = item.entry.text2 ?: return
        val intent = if (kind == 0) {
            Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(number)))
        } else {
            Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number)))
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ActivityStarter.startActivity(adapter.context, intent)
        adapter.reportClick(item, holder?.bindingAdapterPosition ?: -1)
    }
}
