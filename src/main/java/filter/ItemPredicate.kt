package filter

import app.filter.ItemFilter
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.BranchMaskListItem

/** Kind 1 matches the zero-page rows whose type is value. */
class ItemPredicate(val value: Int, val kind: Int) : ItemFilter {
    override fun invoke(item: Any?): Boolean = (item as BranchMaskListItem).getType() == value
}
