package search

import com.mi.appfinder.ui.drawer.search.AppsSearchContainerLayout

/**
 * A step of the drawer search's resume that runs later on the view's queue: kind 1 gives the
 * search box the focus, kind 2 (the finder SDK has just been initialized) refreshes the content.
 */
class ItemClickListener(private val layout: AppsSearchContainerLayout, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 1) {
            layout.editText?.requestFocus()
        } else {
            layout.refreshContent(true)
            layout.updateLayout(true)
        }
    }
}
