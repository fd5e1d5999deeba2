package app.finder.adapter

import androidx.recyclerview.widget.DiffUtil
import com.mi.appfinder.common.bean.FinderEntity

/** Diffs two result lists: an item is the same one when its unique string matches, and unchanged when it is equal. */
class SearchDiffCallback(
    val kind: Int,
    val newList: List<FinderEntity?>,
    val oldList: List<FinderEntity?>
) : DiffUtil.Callback() {
    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition]?.getUniqueString() == newList[newItemPosition]?.getUniqueString()

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition] == newList[newItemPosition]
}
