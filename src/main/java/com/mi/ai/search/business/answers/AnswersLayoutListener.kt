/*
 * Listens for global layout passes and, depending on mode, either tracks whether the soft keyboard
 * is showing on an activity or shows a list footer only when the list can scroll.
 */
package com.mi.ai.search.business.answers

import analytics.AnalyticsTracker
import android.graphics.Rect
import android.view.ViewTreeObserver

/**
 * mode 0 expects target to be an AlteFenActivity; any other mode expects an AnswersBottomSheet.
 */
class AnswersLayoutListener(val target: Any, val mode: Int) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        when(mode) {
            0 -> {
                val activity = target as AlteFenActivity
                // Keyboard tracking runs only while pageState is 1.
                val isTyping = activity.viewModel.pageState.value == 1
                if (isTyping) {
                    val r = Rect()
                    activity.window.decorView.getWindowVisibleDisplayFrame(r)
                    val h = activity.window.decorView.rootView.height
                    val keypadHeight = h - r.bottom
                    // The keyboard counts as shown when the hidden strip is over a quarter of the
                    // root height: with h 2400 and r.bottom 1600, 800 > 600.
                    val showKeyboard = keypadHeight > h * (1 / 4f)
                    if (activity.isDirty != showKeyboard) {
                        if (!showKeyboard) {
                            AnalyticsTracker.trackEvent("keyboard_fold", "from", activity.enterMode.toString())
                        }
                        activity.isDirty = showKeyboard
                    }
                }
            }
            else -> {
                val bottomSheet = target as AnswersBottomSheet
                val canScroll = bottomSheet.recyclerView!!.canScrollVertically(1) || bottomSheet.recyclerView!!.canScrollVertically(-1)
                // Only a change rebinds the last item, which is the footer, so repeated layout
                // passes do no extra work.
                if (bottomSheet.adapter.footerVisible != canScroll) {
                    bottomSheet.adapter.footerVisible = canScroll
                    bottomSheet.adapter.notifyItemChanged(bottomSheet.adapter.itemCount - 1)
                }
            }
        }
    }
}
