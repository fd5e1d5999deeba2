/*
 * Applies the IME and navigation-bar insets as bottom padding, then clears input focus once the
 * keyboard has been dismissed.
 */
package com.mi.ai.search.business.answers

import android.os.Build
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import kotlin.math.abs

class WindowInsetsListener(val activity: AlteFenActivity) : OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
        val navBarsInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
        val isImeVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
        val inputPanel = activity.findViewById<View>(R.id.input_panel)
        // Above VANILLA_ICE_CREAM the input panel is padded to the IME height, or to the
        // navigation bar height while the IME is closed; otherwise the inset view itself is
        // padded.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            var bottom = imeInsets.bottom
            if (bottom <= 0) {
                if (activity.isPaused && !isImeVisible) {
                    activity.answerPresenter?.inputBox?.clearFocus()
                }
                bottom = navBarsInsets.bottom
            }
            inputPanel.setPadding(inputPanel.paddingLeft, inputPanel.paddingTop, inputPanel.paddingRight, bottom)
        } else {
            val bottom = if (imeInsets.bottom > 0) {
                // An IME inset of 900 and a panel padding of 100 give a padding of 800.
                abs(imeInsets.bottom - inputPanel.paddingBottom)
            } else {
                if (activity.isPaused && !isImeVisible) {
                    activity.answerPresenter?.inputBox?.clearFocus()
                }
                0
            }
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bottom)
        }
        // isPaused holds the last IME visibility, so focus is cleared only on a pass where a
        // visible keyboard has just closed.
        activity.isPaused = isImeVisible
        return insets
    }
}
