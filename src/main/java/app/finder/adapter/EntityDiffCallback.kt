/*
 * Gives DiffUtil item-identity and content checks for two entity lists, with kind choosing how
 * entities are cast and compared. Every kind matches items by packageName. Kind 1 compares title
 * only, while kind 0 and any other kind compare title and spanTitle. Kinds 0 and 1 cast to
 * AppEntity and the rest cast to FinderEntity. getChangePayload gives ItemPayload.TITLE for a
 * matched pair whose compared fields differ, and adapters handle that payload in bindPayloads.
 */
package app.finder.adapter

import androidx.recyclerview.widget.DiffUtil
import app.finder.payload.ItemPayload
import com.mi.appfinder.common.bean.AppEntity
import com.mi.appfinder.common.bean.FinderEntity

class EntityDiffCallback: DiffUtil.Callback {
    /**
     * Both lists may be declared null, but every callback dereferences them with !!. They must
     * therefore be non-null by the time DiffUtil runs.
     */
    val oldItems: List<*>?
    val newItems: List<*>?
    val kind: Int

    constructor(kind: Int, oldItems: List<*>?, newItems: List<*>?) : super() {
        this.kind = kind
        this.oldItems = oldItems
        this.newItems = newItems
    }


    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        when(kind) {
            0 -> {
                // An element of the wrong type throws ClassCastException. Kinds 0 and 1 need
                // AppEntity, and the else branch needs FinderEntity.
                val oldItem: AppEntity = oldItems!![oldItemPosition] as AppEntity
                val newItem: AppEntity = newItems!![newItemPosition] as AppEntity
                return (oldItem.title == newItem.title && oldItem.spanTitle == newItem.spanTitle)
            }
            1 -> {
                val oldItem = oldItems!![oldItemPosition] as AppEntity
                val newItem = newItems!![newItemPosition] as AppEntity
                // Compares title only, so a pair with equal titles but different spanTitle counts
                // as unchanged.
                return oldItem.title == newItem.title
            }
            else -> {
                // Any kind other than 0 or 1, such as 2 or -1, lands here.
                val oldItem: FinderEntity = oldItems!![oldItemPosition] as FinderEntity
                val newItem: FinderEntity = newItems!![newItemPosition] as FinderEntity
                return (oldItem.title == newItem.title && oldItem.spanTitle == newItem.spanTitle)
            }
        }
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        when(kind) {
            0 -> {
                val oldItem: AppEntity = oldItems!![oldItemPosition] as AppEntity
                val newItem: AppEntity = newItems!![newItemPosition] as AppEntity
                // Kotlin == is null-safe, so two entities that both have a null packageName count
                // as the same item.
                return oldItem.packageName == newItem.packageName
            }
            1 -> {
                val oldItem = oldItems!![oldItemPosition] as AppEntity
                val newItem = newItems!![newItemPosition] as AppEntity
                return oldItem.packageName == newItem.packageName
            }
            else -> {
                val oldItem: FinderEntity = oldItems!![oldItemPosition] as FinderEntity
                val newItem: FinderEntity = newItems!![newItemPosition] as FinderEntity
                return oldItem.packageName == newItem.packageName
            }
        }
    }

    /**
     * Returns TITLE exactly when areContentsTheSame returns false for the same pair, and null otherwise.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        when(kind) {
            0 -> {
                val oldItem: AppEntity = oldItems!![oldItemPosition] as AppEntity
                val newItem: AppEntity = newItems!![newItemPosition] as AppEntity
                // DiffUtil asks for a payload only on pairs that areItemsTheSame matched and
                // areContentsTheSame rejected. In that case this returns TITLE.
                return if (oldItem.title == newItem.title && oldItem.spanTitle == newItem.spanTitle) {
                    null
                } else {
                    ItemPayload.TITLE
                }
            }

            1 -> {
                val oldItem = oldItems!![oldItemPosition] as AppEntity
                val newItem = newItems!![newItemPosition] as AppEntity
                return if (oldItem.title != newItem.title) {
                    ItemPayload.TITLE
                } else {
                    null
                }
            }

            else -> {
                val oldItem: FinderEntity = oldItems!![oldItemPosition] as FinderEntity
                val newItem: FinderEntity = newItems!![newItemPosition] as FinderEntity
                return if (oldItem.title == newItem.title && oldItem.spanTitle == newItem.spanTitle) {
                    null
                } else {
                    ItemPayload.TITLE
                }
            }
        }
    }

    /**
     * Returns the new list size. getOldListSize below returns the old list size.
     */
    override fun getNewListSize(): Int {
        // All three branches return the same size, so kind does not change the count.
        when(kind) {
            0 -> {
                return newItems!!.size
            }
            1 -> {
                return newItems!!.size
            }
            else -> {
                return newItems!!.size
            }
        }
    }

    override fun getOldListSize(): Int {
        when(kind) {
            0 -> {
                return oldItems!!.size
            }
            1 -> {
                return oldItems!!.size
            }
            else -> {
                return oldItems!!.size
            }
        }
    }

}
