/*
 * Centres the tab at targetIndex in the SubChannelTabView strip once layout gives it a size,
 * acting as a one-shot global layout listener.
 */
package app.tabscroll

import android.view.ViewTreeObserver
import com.mi.appfinder.ui.globalsearch.zeroPage.game.SubChannelTabView
import kotlin.math.max

class CategoryTabScroller(
    private val tabView: SubChannelTabView,
    private val targetIndex: Int,
    private val smoothScroll: Boolean
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val container = tabView.categoriesContainer
        // Removed first so it runs once; otherwise every later layout pass would scroll again.
        container.viewTreeObserver.removeOnGlobalLayoutListener(this)

        val targetChild = container.getChildAt(targetIndex) ?: return
        val childLeft = targetChild.left
        val scrollView = tabView.categoriesScrollView
        val itemWidth = targetChild.width
        val viewportWidth = scrollView.width

        // 让目标 tab 居中显示
        val targetScrollX = childLeft - (viewportWidth - itemWidth) / 2
        if (smoothScroll) {
            scrollView.smoothScrollTo(max(0, targetScrollX), 0)
        } else {
            scrollView.scrollTo(max(0, targetScrollX), 0)
        }
    }
}
