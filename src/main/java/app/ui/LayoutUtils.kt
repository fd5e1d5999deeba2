package app.ui

import android.view.View

object LayoutUtils {
    /** Whether [view] is laid out right to left. */
    @JvmStatic
    fun isRtl(view: View): Boolean = view.layoutDirection == View.LAYOUT_DIRECTION_RTL
}
