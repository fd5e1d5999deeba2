package ui.helper

import android.view.View

/**
 * Gives a view the theme's press feedback (its selectable item background, drawn on top).
 */
object ViewHelper {
    @JvmStatic
    fun applyRipple(view: View?) {
        if (view == null) return
        val attrs = view.context.obtainStyledAttributes(intArrayOf(android.R.attr.selectableItemBackground))
        view.foreground = attrs.getDrawable(0)
        attrs.recycle()
    }
}
