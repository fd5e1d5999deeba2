package adapter

import android.content.Context
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.ViewGroup
import adapters.BaseFinderAdapter
import androidx.recyclerview.widget.RecyclerView
import items.ListItem

/**
 * A list adapter of rows of several types: each item tells its type ([ListItem]), each type
 * inflates the layout added for it, and [convert] binds a row. [recyclerView] is the list it is
 * bound to.
 */
abstract class AdapterBase<T, VH : BaseViewHolder>(context: Context) : BaseFinderAdapter<T, VH>() {
    private val layouts = SparseIntArray()

    val data: MutableList<T>
        get() = items

    var recyclerView: RecyclerView? = null

    fun addItemType(type: Int, layoutId: Int) {
        layouts.put(type, layoutId)
    }

    abstract fun convert(helper: VH, item: T)

    override fun getItemCount(): Int = data.size

    override fun getItemViewType(position: Int): Int = (data[position] as ListItem).itemType

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        BaseViewHolder(LayoutInflater.from(parent.context).inflate(layouts.get(viewType), parent, false)) as VH

    override fun onBindViewHolder(holder: VH, position: Int) {
        convert(holder, data[position])
    }

    fun getItemOrNull(position: Int): T? = data.getOrNull(position)

    fun indexOfItem(item: T): Int = data.indexOf(item)

    fun removeItemAt(position: Int) {
        removeItem(position)
    }

    fun removeAt(position: Int) {
        removeItemAt(position)
    }

    /** Replaces the items without notifying; the caller dispatches its own diff. */
    fun replaceItems(list: Collection<T>) {
        data.clear()
        data.addAll(list)
    }
}
