package adapters

import androidx.recyclerview.widget.RecyclerView

/**
 * The base of the multi-type list adapters (adapter.AdapterBase): their rows, read as a field by
 * Java callers, and removal of one row by position.
 */
abstract class BaseFinderAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    @JvmField
    val items: MutableList<T> = ArrayList()

    fun removeItem(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
    }
}
