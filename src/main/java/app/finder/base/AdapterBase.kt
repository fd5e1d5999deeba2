package app.finder.base

import android.content.Context
import android.util.SparseIntArray
import app.finder.model.ListItem

/** A BaseFinderAdapter of ListItem rows, each inflating the layout added for its type. */
abstract class AdapterBase(context: Context) : BaseFinderAdapter<Any?>(0, context, null) {
    private val layouts = SparseIntArray()

    fun addItemType(type: Int, layoutId: Int) {
        layouts.put(type, layoutId)
    }

    override fun getItemViewType(position: Int): Int = (dataList[position] as ListItem).type

    override fun getLayoutId(viewType: Int): Int = layouts.get(viewType)
}
