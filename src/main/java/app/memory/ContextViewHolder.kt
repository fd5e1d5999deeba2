/*
 * Item view holder carrying a Context, which the storage click uses to start activities.
 */
package app.memory

import android.content.Context
import android.view.View
import app.finder.base.ItemViewHolder

class ContextViewHolder(val context: Context, itemView: View) :
    ItemViewHolder(itemView)
