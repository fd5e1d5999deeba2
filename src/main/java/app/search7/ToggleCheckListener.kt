/*
 * Handles a switch change for one row according to its setting type. WIFI posts a DispatchTask
 * after 400 ms. BLUETOOTH stores the new state on the item, cancels any task kept in the view's
 * tag and posts a new SwitchTask after 300 ms, so quick repeated toggles leave only the last one
 * pending. Every other type goes straight to the adapter's onItemClick with the holder's current
 * position.
 */
package app.search7

import android.widget.CompoundButton
import app.finder.adapter.DispatchTask
import app.tasks2.SwitchTask

class ToggleCheckListener(val item: ToggleItem, val adapter: ToggleAdapter, val holder: ToggleViewHolder): CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val toggleType = item.toggleType
        if(toggleType == SettingType.WIFI){
            buttonView.postDelayed(DispatchTask(holder, adapter, isChecked), 400L)
        }else if(toggleType == SettingType.BLUETOOTH) {
            buttonView.isChecked = isChecked
            item.isEnabled = isChecked

            // Cancel any pending delayed task
            val pendingTask = buttonView.getTag(R.id.pending_task_tag) as? Runnable
            pendingTask?.let {
                buttonView.removeCallbacks(it)
            }
            
            // Create new delayed task
            val newTask = SwitchTask(adapter, item, holder, 15)
            // Keeping the task in the tag lets the next change find it and cancel it.
            buttonView.setTag(R.id.pending_task_tag, newTask)
            
            // Schedule the new task with delay
            buttonView.postDelayed(newTask, 300L)
            return
        }
        adapter.onItemClick.invoke(item, holder.adapterPosition)
    }
}
