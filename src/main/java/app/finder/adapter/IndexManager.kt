package app.finder.adapter

import android.content.Context
import androidx.recyclerview.widget.PositionedSmoothScroller
import androidx.recyclerview.widget.LinearSmoothScroller

/** The result list's smooth scroller: the target row stops at the top of the list. */
class IndexManager(context: Context, val kind: Int) : PositionedSmoothScroller(context) {
    override fun getVerticalSnapPreference() = LinearSmoothScroller.SNAP_TO_START
}
