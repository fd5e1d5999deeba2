/*
 * Shows a list of ToggleItem rows from one layout, picking an icon per setting type and showing
 * either a sliding switch or a status icon. Taps on the row and on the status icon go to the two
 * callbacks with the item at the holder's current position, and switch changes go through a new
 * ToggleCheckListener made on each bind. updateItems and updateItemAt change the caller's items
 * list in place. A "toggle_state" payload, from updateItemAt or from ToggleDiffCallback, leads to
 * a partial bind that only refreshes the switch and status icon.
 */
package app.search7

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DiffUtil

class ToggleAdapter(
    val context: Context,
    val items: ArrayList<ToggleItem>,
    @JvmField val onItemAction: (ToggleItem, Int) -> Unit,
    @JvmField val onItemClick: (ToggleItem, Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.feature_toggle_item, parent, false)
        return ToggleViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ToggleViewHolder
        // An out-of-range position leaves the holder as it is.
        if(position < 0 || position >= items.size) return

        val item = items[position]
        // Set icon
        holder.icon.setImageResource(when(item.toggleType) {
            SettingType.WIFI -> R.drawable.ic_wifi_setting
            SettingType.BLUETOOTH -> R.drawable.ic_bluetooth_setting
            SettingType.BATTERY_SAVER -> R.drawable.ic_battery_saver
            SettingType.DISTURB -> R.drawable.ic_disturb
            SettingType.MEETING_MODE -> R.drawable.ic_meeting_mode
            SettingType.AIRPLANE_MODE -> R.drawable.ic_airplane_mode
            SettingType.HOTSPOT -> R.drawable.ic_hotspot
            SettingType.AIRPLANE_SETTINGS -> R.drawable.ic_generic_setting
            SettingType.HOTSPOT_SETTINGS -> R.drawable.ic_hotspot_setting
            // Quick-settings types outside the search toggles show the generic settings icon.
            else -> R.drawable.ic_generic_setting
        })

        // Set title
        holder.title.run { if(item.highlightedTitle != null) text = item.highlightedTitle else text = item.title }

        // Set description
        holder.description.run {
            text = item.description
            // Only AIRPLANE_MODE rows show the description; GONE keeps it from taking space on
            // every other row.
            visibility = when(item.toggleType) {
                SettingType.AIRPLANE_MODE -> View.VISIBLE
                else -> View.GONE
            }
        }


        // Set toggle state
        bindToggleState(holder, item)

        // Click listeners for the status icon and the entire item
        holder.statusIcon.setOnClickListener{
            // These listeners read the holder's current position and item when clicked.
            val pos = holder.adapterPosition
            // The holder can have no position when it has been removed or a layout is pending;
            // returning here avoids indexing items with -1.
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            onItemAction(items[pos], pos)
        }
        holder.itemView.setOnClickListener {
            val pos = holder.adapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            onItemClick(items[pos], pos)
        }
    }

    /**
     * HOTSPOT, AIRPLANE_SETTINGS and HOTSPOT_SETTINGS show a status icon in place of the switch,
     * and only the HOTSPOT icon depends on isEnabled. The switch's checked state and listener are
     * still set for these types even though the switch is hidden.
     */
    fun bindToggleState(holder: ToggleViewHolder, item: ToggleItem) {
        // Set status icon visibility
        when(item.toggleType) {
            SettingType.HOTSPOT -> {
                holder.toggleSwitch.visibility = View.GONE
                holder.statusIcon.visibility = View.VISIBLE
                holder.statusIcon.setImageResource(if (item.isEnabled) R.drawable.ic_hotspot_on else R.drawable.ic_hotspot_off)
            }
            SettingType.AIRPLANE_SETTINGS -> {
                holder.toggleSwitch.visibility = View.GONE
                holder.statusIcon.visibility = View.VISIBLE
                holder.statusIcon.setImageResource(R.drawable.ic_next)
            }
            SettingType.HOTSPOT_SETTINGS -> {
                holder.toggleSwitch.visibility = View.GONE
                holder.statusIcon.visibility = View.VISIBLE
                holder.statusIcon.setImageResource(R.drawable.ic_hotspot_desc)
            }
            else -> {
                holder.toggleSwitch.visibility = View.VISIBLE
                holder.statusIcon.visibility = View.GONE
            }
        }

        // Clear existing listener first
        holder.toggleSwitch.setOnPerformCheckedChangeListener(null)
        
        // Set toggle state
        holder.toggleSwitch.isChecked = item.isEnabled

        // Add fresh listener
        holder.toggleSwitch.setOnPerformCheckedChangeListener(ToggleCheckListener(item, this, holder))
    }

    /**
     * Finds the first item with the same toggleType and title; isEnabled and description are
     * ignored, and -1 means no match.
     */
    fun indexOfItem(toggleItem: ToggleItem): Int {
        for(index in items.indices) {
            with(items[index]) {
                if(toggleType == toggleItem.toggleType && title == toggleItem.title) return index
            }
        }
        return -1
    }


    fun updateItems(newSettings: List<ToggleItem>) {
        // The old contents are copied first because items is cleared below and the diff must
        // compare against the old list. The diff is worked out on the calling thread, with move
        // detection on.
        val oldItems = items.toList()
        val diffResult = DiffUtil.calculateDiff(ToggleDiffCallback(oldItems, newSettings as ArrayList<ToggleItem>), true)
        items.clear()
        items.addAll(newSettings)
        // Dispatching after the list is replaced keeps getItemCount in step with the
        // notifications.
        diffResult.dispatchUpdatesTo(this)
    }

    fun updateItemAt(index: Int, item: ToggleItem) {
        // An index outside the list is ignored with no notification.
        if (index in 0 until items.size) {
            items[index] = item
            // 使用 payload 确保只更新状态，不重新创建视图
            notifyItemChanged(index, "toggle_state")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>) {
        holder as ToggleViewHolder
        // Several payloads can be merged into one list, so contains is used. Without
        // "toggle_state", super falls back to the full two-argument bind.
        if (payloads.contains("toggle_state")) {
            // 仅更新状态，不重新创建视图
            bindToggleState(holder, items[position])
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
