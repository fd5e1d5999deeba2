/*
 * Scrolls a target to the top of the list, because -1 is SNAP_TO_START, and then offset pixels
 * further, since the view moves by the returned dy. With offset 60 the item's top ends 60 px above
 * the top edge.
 */
package com.mi.ai.search.business.answers

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearSmoothScroller

/** 带偏移量的平滑滚动 */
class OffsetSmoothScroller(
    private val offset: Int,
    context: Context?
) : LinearSmoothScroller(context) {
    override fun calculateDyToMakeVisible(view: View, snapPreference: Int): Int {
        return super.calculateDyToMakeVisible(view, snapPreference) - offset
    }

    override fun getVerticalSnapPreference(): Int {
        return -1
    }
}
