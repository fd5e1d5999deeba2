package com.mi.ai.search.business.answers

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.G_2

/** 带偏移量的平滑滚动 */
class OffsetSmoothScroller(
    private val offset: Int,
    context: Context?
) : G_2(context) {
    override fun c(i: Int, view: View): Int {
        // Returns the parent's result minus offset, so 300 with an offset of 40 gives 260.
        return super.c(i, view) - offset
    }

    override fun g(): Int {
        // Always returns -1.
        return -1
    }
}
