/*
 * A horizontal scroll view that scrolls to its logical start: scroll offset 0 in LTR, and the
 * largest offset in RTL. It does this once after its first layout and again whenever its RTL
 * properties change. Both scrolls are posted so they run after the current pass, and
 * smoothScrollOnInit chooses an animated or instant scroll.
 */
package com.mi.appfinder.ui.globalsearch.zeroPage.game

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.HorizontalScrollView
import kotlin.jvm.JvmOverloads

class StartAlignedHorizontalScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : HorizontalScrollView(context, attrs, 0) {

    /**
     * Set only inside the posted runnable, so layouts that happen before it runs can post more
     * than one scroll.
     */
    var scrolledOnFirstLayout = false
    var autoScrollToStartOnFirstLayout: Boolean = true
    var smoothScrollOnInit: Boolean = true

    fun scrollToStart(smooth: Boolean) {

        // Largest scroll offset: a range of 1000 with an extent of 400 gives 600, and content that
        // fits gives 0.
        val max = (computeHorizontalScrollRange() - computeHorizontalScrollExtent()).coerceAtLeast(0)

        val x = if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            // RTL: bring to logical start (right edge)
            max
        } else {
            // LTR: 从左到右，逻辑start是0
            0
        }

        if (smooth) {
            smoothScrollTo(x, scrollY)
        } else {
            scrollTo(x, scrollY)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (autoScrollToStartOnFirstLayout && !scrolledOnFirstLayout) {
            post(Runnable {
                scrolledOnFirstLayout = true
                scrollToStart(smoothScrollOnInit)
            })
        }
    }

    override fun onRtlPropertiesChanged(layoutDirection: Int) {
        super.onRtlPropertiesChanged(layoutDirection)

        // Runs whatever scrolledOnFirstLayout says, so every direction change scrolls back to the
        // start.
        if (autoScrollToStartOnFirstLayout) {
            post(Runnable { scrollToStart(smoothScrollOnInit) })
        }
    }
}
