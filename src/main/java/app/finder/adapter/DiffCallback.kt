/*
 * Compares an adapter's current items with a replacement list for DiffUtil, choosing the
 * comparison rule by the integer type. For types 0 to 10, oldSource is an adapter whose dataList
 * holds the old items; for any other type, oldSource is itself an ArrayList of FinderEntity.
 * newList is always the incoming list. ExtendsResultAdapter.submitList builds one with type 0 and
 * itself as oldSource and runs DiffUtil.calculateDiff before replacing its items, so the diff has
 * to be computed while dataList still holds the old data. If type does not match the real class of
 * oldSource or of the list elements, the casts throw a ClassCastException.
 */
package app.finder.adapter

import android.text.TextUtils
import androidx.recyclerview.widget.DiffUtil
import app.finder.base.BaseFinderAdapter
import model.BodyEntity
import app.finder.model.ListItem
import com.mi.appfinder.common.bean.FinderEntity
import com.mi.appfinder.common.bean.ShortcutEntity
import com.mi.appfinder.common.bean.WidgetPreviewEntity
import com.mi.appfinder.ui.globalsearch.searchPage.bean.ExtendsBean

/**
 * type selects the branch in every override, and oldSource and newList must hold the classes that
 * branch casts them to.
 */
class DiffCallback(
    @JvmField val type: Int,
    @JvmField val newList: List<*>,
    @JvmField val oldSource: Any?
) : DiffUtil.Callback() {

    /**
     * Decides identity as follows. Types 0 to 4 compare whole items with equals. Types 5, 6, 8, 9
     * and 10 treat two FinderEntity objects as the same item when their titles are equal. Type 7
     * uses equals on nullable FinderEntity. The fallback needs the very same object reference
     * (===).
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return when (type) {
            // Uses ==, so identity depends on how the element class defines equals; with the
            // default equals only the same instance matches.
            0 -> (oldSource as ExtendsResultAdapter).dataList[oldItemPosition] == newList[newItemPosition]
            1 -> (oldSource as MessageAdapter).dataList[oldItemPosition] == newList[newItemPosition]
            2 -> (oldSource as ShortcutAdapter).dataList[oldItemPosition] == newList[newItemPosition]
            3 -> (oldSource as SearchAdapter).dataList[oldItemPosition] == newList[newItemPosition]
            4 -> (oldSource as SearchResultAdapter).dataList[oldItemPosition] == newList[newItemPosition]
            5 -> {
                val entity = (oldSource as BaseFinderAdapter<*>).dataList[oldItemPosition] as FinderEntity
                val entity1 = newList[newItemPosition] as FinderEntity
                // Title is the only identity key here. For example, old "Maps" at 0 and new "Maps"
                // at 3 are paired as a move, even if every other field differs.
                entity.title == entity1.title
            }
            6 -> {
                val entity = (oldSource as BaseFinderAdapter<*>).dataList[oldItemPosition] as FinderEntity
                val entity1 = newList[newItemPosition] as FinderEntity
                entity.title == entity1.title
            }
            // The nullable casts let a null element be compared instead of failing the cast, as it
            // would in the title branches.
            7 -> ((oldSource as BaseFinderAdapter<*>).dataList[oldItemPosition] as FinderEntity?) == (newList[newItemPosition] as FinderEntity?)
            8 -> {
                val entity = (oldSource as BaseFinderAdapter<*>).dataList[oldItemPosition] as FinderEntity
                val entity1 = newList[newItemPosition] as FinderEntity
                entity.title == entity1.title
            }
            9 -> {
                val entity = (oldSource as BaseFinderAdapter<*>).dataList[oldItemPosition] as FinderEntity
                val entity1 = newList[newItemPosition] as FinderEntity
                entity.title == entity1.title
            }
            10 -> {
                val entity = (oldSource as BaseFinderAdapter<*>).dataList[oldItemPosition] as FinderEntity
                val entity1 = newList[newItemPosition] as FinderEntity
                entity.title == entity1.title
            }
            else -> (oldSource as ArrayList<*>)[oldItemPosition] === (newList as ArrayList<*>)[newItemPosition]
        }
    }

    /**
     * DiffUtil calls this only for pairs that areItemsTheSame matched. Each branch compares a
     * fixed set of fields, and a false result makes DiffUtil report that row as changed.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return when (type) {
            0 -> {
                val adapter = oldSource as ExtendsResultAdapter
                val content = adapter.dataList[oldItemPosition].content
                // For type 0, an ExtendsBean is unchanged only when content, path and intent are
                // all equal.
                content == (newList[newItemPosition] as ExtendsBean).content
                        && adapter.dataList[oldItemPosition].path == (newList[newItemPosition] as ExtendsBean).path
                        && adapter.dataList[oldItemPosition].intent == (newList[newItemPosition] as ExtendsBean).intent
            }
            1 -> {
                val adapter = oldSource as MessageAdapter
                val key = adapter.dataList[oldItemPosition].address
                // For type 1, a BodyEntity is unchanged only when address, summary and body all
                // match.
                key == (newList[newItemPosition] as BodyEntity).address
                        && adapter.dataList[oldItemPosition].summary == (newList[newItemPosition] as BodyEntity).summary
                        && adapter.dataList[oldItemPosition].body == (newList[newItemPosition] as BodyEntity).body
            }
            2 -> {
                val adapter = oldSource as ShortcutAdapter
                val shortcutId = adapter.dataList[oldItemPosition].shortcutId
                // For type 2, a ShortcutEntity is unchanged only when shortcutId, title and
                // packageName all match.
                shortcutId == (newList[newItemPosition] as ShortcutEntity).shortcutId
                        && adapter.dataList[oldItemPosition].title == (newList[newItemPosition] as ShortcutEntity).title
                        && adapter.dataList[oldItemPosition].packageName == (newList[newItemPosition] as ShortcutEntity).packageName
            }
            3 -> {
                val adapter = oldSource as SearchAdapter
                val widgetId = (adapter.dataList[oldItemPosition] as WidgetPreviewEntity).widgetId
                // For type 3, the old items are cast to WidgetPreviewEntity and compared on
                // widgetId, title and packageName.
                widgetId == (newList[newItemPosition] as WidgetPreviewEntity).widgetId
                        && (adapter.dataList[oldItemPosition] as WidgetPreviewEntity).title == (newList[newItemPosition] as WidgetPreviewEntity).title
                        && (adapter.dataList[oldItemPosition] as WidgetPreviewEntity).packageName == (newList[newItemPosition] as WidgetPreviewEntity).packageName
            }
            4 -> {
                val adapter = oldSource as SearchResultAdapter
                val itemType = (adapter.dataList[oldItemPosition] as ListItem).type
                // For type 4, a ListItem is unchanged only when its type and all five entry fields
                // (text1, text2, text2URL, data, action) match.
                itemType == (newList[newItemPosition] as ListItem).type
                        && (adapter.dataList[oldItemPosition] as ListItem).entry.text1 == (newList[newItemPosition] as ListItem).entry.text1
                        && (adapter.dataList[oldItemPosition] as ListItem).entry.text2 == (newList[newItemPosition] as ListItem).entry.text2
                        && (adapter.dataList[oldItemPosition] as ListItem).entry.text2URL == (newList[newItemPosition] as ListItem).entry.text2URL
                        && (adapter.dataList[oldItemPosition] as ListItem).entry.data == (newList[newItemPosition] as ListItem).entry.data
                        && (adapter.dataList[oldItemPosition] as ListItem).entry.action == (newList[newItemPosition] as ListItem).entry.action
            }
            5 -> {
                val entity = (oldSource as BaseFinderAdapter<*>).dataList[oldItemPosition] as FinderEntity
                val entity1 = newList[newItemPosition] as FinderEntity
                // For the title-keyed types, identity and contents use the same test, so a matched
                // pair is never reported as changed.
                entity.title == entity1.title
            }
            6 -> {
                val entity = (oldSource as BaseFinderAdapter<*>).dataList[oldItemPosition] as FinderEntity
                val entity1 = newList[newItemPosition] as FinderEntity
                entity.title == entity1.title
            }
            // For type 7, contents use the same equals test as identity.
            7 -> ((oldSource as BaseFinderAdapter<*>).dataList[oldItemPosition] as FinderEntity?) == (newList[newItemPosition] as FinderEntity?)
            8 -> {
                val entity = (oldSource as BaseFinderAdapter<*>).dataList[oldItemPosition] as FinderEntity
                val entity1 = newList[newItemPosition] as FinderEntity
                entity.title == entity1.title
            }
            9 -> {
                val entity = (oldSource as BaseFinderAdapter<*>).dataList[oldItemPosition] as FinderEntity
                val entity1 = newList[newItemPosition] as FinderEntity
                entity.title == entity1.title
            }
            10 -> {
                val entity = (oldSource as BaseFinderAdapter<*>).dataList[oldItemPosition] as FinderEntity
                val entity1 = newList[newItemPosition] as FinderEntity
                entity.title == entity1.title
            }
            else -> {
                val oldList = oldSource as ArrayList<*>
                // For the fallback, same stays false unless both entities have a non-empty
                // packageName and equal titles and package names. Example: old ("Notes", "a.b")
                // against new ("Notes", "a.c") gives false, so the row is reported changed.
                val empty = TextUtils.isEmpty((oldList[oldItemPosition] as FinderEntity).packageName)
                var same = false
                if (!empty) {
                    val newEntities = newList as ArrayList<*>
                    if (!TextUtils.isEmpty((newEntities[newItemPosition] as FinderEntity).packageName)
                        && (oldList[oldItemPosition] as FinderEntity).title == (newEntities[newItemPosition] as FinderEntity).title
                        && (oldList[oldItemPosition] as FinderEntity).packageName.equals((newEntities[newItemPosition] as FinderEntity).packageName)
                    ) {
                        same = true
                    }
                }
                same
            }
        }
    }

    /**
     * Types 0 to 10 read newList as any List, while other types cast it to ArrayList, matching the
     * casts in the comparison methods.
     */
    override fun getNewListSize(): Int {
        return when (type) {
            in 0..10 -> newList.size
            else -> (newList as ArrayList<*>).size
        }
    }

    /**
     * Mirrors the old-side casts of the comparisons: the adapter's dataList for types 0 to 10,
     * otherwise oldSource as an ArrayList.
     */
    override fun getOldListSize(): Int {
        return when (type) {
            0 -> (oldSource as ExtendsResultAdapter).dataList.size
            1 -> (oldSource as MessageAdapter).dataList.size
            2 -> (oldSource as ShortcutAdapter).dataList.size
            3 -> (oldSource as SearchAdapter).dataList.size
            4 -> (oldSource as SearchResultAdapter).dataList.size
            5 -> (oldSource as BaseFinderAdapter<*>).dataList.size
            6 -> (oldSource as BaseFinderAdapter<*>).dataList.size
            7 -> (oldSource as BaseFinderAdapter<*>).dataList.size
            8 -> (oldSource as BaseFinderAdapter<*>).dataList.size
            9 -> (oldSource as BaseFinderAdapter<*>).dataList.size
            10 -> (oldSource as BaseFinderAdapter<*>).dataList.size
            else -> (oldSource as ArrayList<*>).size
        }
    }
}
