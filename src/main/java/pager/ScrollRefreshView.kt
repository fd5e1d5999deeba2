package pager

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/** A ViewPager whose page can be set from a tab strip, with or without a smooth scroll. */
open class ScrollRefreshView(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    @JvmField
    var populatePending = false

    fun setCurrentItemInternal(item: Int, velocity: Int, smoothScroll: Boolean, always: Boolean) {
        if (always || currentItem != item) setCurrentItem(item, smoothScroll)
    }
}
