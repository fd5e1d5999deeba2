package app.finder.holder

import android.view.View
import app.finder.model.ListItem

/** The settings toggles card: a CardGroupViewHolder over the toggle_groups_item layout. */
class ToggleGroupViewHolder(itemView: View) : CardGroupViewHolder(itemView) {
    var expandedItems = ArrayList<ListItem>()
}
