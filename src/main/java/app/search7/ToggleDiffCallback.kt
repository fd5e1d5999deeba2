/*
 * Compares two lists for DiffUtil in one of two modes, chosen by the order of the constructor
 * arguments: (old, new) gives mode 0 for ToggleItem lists, and (new, old) gives mode 1 for
 * BranchMaskListItem lists. Mode 0 needs a non-null old list, while mode 1 treats a null old list
 * as empty. In mode 0 items match by toggleType. When only isEnabled differs, the "toggle_state"
 * payload lets the adapter rebind just the switch. In mode 1, items match by item type.
 */
package app.search7

import androidx.recyclerview.widget.DiffUtil
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.BranchMaskListItem

class ToggleDiffCallback private constructor(private val oldItems: List<*>?, private val newItems: ArrayList<*>, private val mode: Int) :
    DiffUtil.Callback() {

    constructor(oldItems: List<*>?, newItems: ArrayList<*>) : this(oldItems, newItems, 0)
    constructor(newItems: ArrayList<*>, oldItems: List<*>?) : this(oldItems, newItems, 1)

    override fun getOldListSize(): Int = when(mode) {
        0 -> oldItems!!.size
        else -> oldItems?.size ?: 0
    }

    override fun getNewListSize(): Int = newItems.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {

        return when(mode) {
            // Identity is toggleType alone, so a title change on the same type counts as the same
            // item with changed contents.
            0 -> (oldItems!![oldItemPosition] as ToggleItem).toggleType == (newItems[newItemPosition] as ToggleItem).toggleType
            else -> {
                val e = (oldItems?.get(oldItemPosition) as BranchMaskListItem?)?.getItemType() ==
                        (newItems[newItemPosition] as BranchMaskListItem?)?.getItemType()
                e
            }
        }
    }

    override fun areContentsTheSame(ap: Int, bp: Int): Boolean {
        return when(mode) {
            0 -> with(oldItems!![ap] as ToggleItem) {
                isEnabled == (newItems!![bp] as ToggleItem).isEnabled &&
                        title == (newItems[bp] as ToggleItem).title &&
                        description == (newItems[bp] as ToggleItem).description &&
                        highlightedTitle?.toString() == (newItems[bp] as ToggleItem).highlightedTitle?.toString()
            }
            else -> {
                // For items that are not both of type 7, they count as equal only when each holds
                // exactly one data element and those data lists are equal. Empty or multi-element
                // data always counts as changed, and so does a null old list.
                val list = oldItems
                if(list != null && (list.get(ap) as BranchMaskListItem?)?.getItemType() == 7 && (newItems[bp] as BranchMaskListItem?)?.getItemType() == 7) {
                    // Items of type 7 are compared by hash code
                    val e = list.get(ap).hashCode() == newItems[bp].hashCode()
                    e
                }else
                list != null && (list.get(ap) as BranchMaskListItem?)?.getData()?.size == 1 && (newItems[bp] as BranchMaskListItem?)?.getData()?.size == 1 &&
                        (list.get(ap) as BranchMaskListItem).getData() ==
                        ((newItems[bp] as BranchMaskListItem).getData())
            }
        }
    }


    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        return when(mode) {
            // Example: the old WIFI item is enabled and the new one is disabled, with the same
            // texts; contents differ, and this returns "toggle_state". If the title differed too,
            // it returns null and the row gets a full rebind.
            0 ->  with(oldItems!![oldItemPosition] as ToggleItem) {
                (if(title == (newItems!![newItemPosition] as ToggleItem).title &&
                    description == (newItems!![newItemPosition] as ToggleItem).description &&
                    highlightedTitle?.toString() == (newItems!![newItemPosition] as ToggleItem).highlightedTitle?.toString()) "toggle_state" else null)
            }
            else -> return super.getChangePayload(oldItemPosition, newItemPosition)
        }
    }
}
