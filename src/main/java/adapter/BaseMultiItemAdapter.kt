package adapter

import android.content.Context
import android.util.SparseIntArray
import app.finder.base.BaseFinderAdapter
import app.finder.base.ItemViewHolder
import items.ListItem

/**
 * A BaseFinderAdapter whose items tell their own view type (ListItem); each type inflates the
 * layout added for it, and convert binds a row.
 */
abstract class BaseMultiItemAdapter<T>(context: Context) : BaseFinderAdapter<T>(0, context, null) {
    private val layouts = SparseIntArray()

    val data: List<T>
        get() = dataList

    fun addItemType(type: Int, layoutId: Int) {
        layouts.put(type, layoutId)
    }

    fun setList(list: List<T>?) {
        submitList(list)
    }

    override fun getItemViewType(position: Int): Int = (dataList[position] as ListItem).itemType

    override fun getLayoutId(viewType: Int): Int = layouts.get(viewType)

    override fun bindItem(holder: ItemViewHolder?, item: T) {
        convert(holder!!, item)
    }

    abstract fun convert(holder: ItemViewHolder, item: T?)
}
