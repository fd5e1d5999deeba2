package menu

import android.view.ViewTreeObserver

/** A popup that follows its anchor's layout: the observer it listens on and its layout listener. */
open class LayoutHolder(@JvmField val globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener) {
    @JvmField var treeObserver: ViewTreeObserver? = null
}
