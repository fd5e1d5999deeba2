package app.finder.base

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter whose rows all inflate one layout; subclasses bind each item in bindItem and may
 * apply partial updates in bindPayloads.
 */
abstract class BaseFinderAdapter<T>(
    @JvmField val layoutId: Int,
    @JvmField val context: Context,
    data: List<T>?
) : RecyclerView.Adapter<ItemViewHolder>() {
    @JvmField
    var dataList: MutableList<T> = if (data == null) ArrayList() else ArrayList(data)

    override fun getItemCount(): Int = dataList.size

    fun getItem(position: Int): T = dataList[position]

    /** The item's position in the list (-1 when absent), the id that click reports name it by. */
    fun getItemKey(item: T): Int = dataList.indexOf(item)

    /** The layout a row of this view type inflates. */
    open fun getLayoutId(viewType: Int): Int = layoutId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        ItemViewHolder(LayoutInflater.from(context).inflate(getLayoutId(viewType), parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        bindItem(holder, dataList[position])
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) bindItem(holder, dataList[position])
        else bindPayloads(holder, dataList[position], payloads)
    }

    abstract fun bindItem(holder: ItemViewHolder?, item: T)

    open fun bindPayloads(holder: ItemViewHolder?, item: T, payloads: List<Any>) {
        bindItem(holder, item)
    }

    /** Replaces the items and redraws every row; a null list clears the adapter. */
    @SuppressLint("NotifyDataSetChanged")
    open fun submitList(list: List<T>?) {
        setItems(list ?: emptyList())
        notifyDataSetChanged()
    }

    /** Replaces the items without notifying; callers dispatch their own diff. */
    fun setItems(list: List<T>) {
        dataList = ArrayList(list)
    }
}
