package app.tabscroll

import com.mi.appfinder.ui.globalsearch.zeroPage.bean.CategoryItem

/**
 * The game channel's category tabs ("popular", "recent", then its sub-channels), refreshed
 * whenever the channels load; empty unless the game tab mode is 2.
 */
object GameCategories {
    @JvmField
    val items = ArrayList<CategoryItem>()

    /** The same list, under the name the feed's click handling reads. */
    val categories: List<CategoryItem>
        get() = items
}
