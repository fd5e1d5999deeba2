/*
 * Routes RecyclerView scroll callbacks to one of several targets chosen by kind. target is cast to
 * the type that kind expects, so a mismatched target throws ClassCastException on the first
 * callback that uses it. onScrollStateChanged acts for kinds 1, 3, 4 and 6, mostly reporting when
 * scrolling goes idle. onScrolled handles kinds 0 to 7: it tracks a running offset into
 * CardScrollTracker.visiblePage, lays out fast-scroller thumbs, hides the keyboard or toggles a
 * button. A kind with no branch in a callback does nothing there.
 */
package app.finder.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.FastScrollerState
import app.dispatch4.NormalStateController
import app.feed.ZeroPageListAdapter
import app.finder.holder.CardGroupViewHolder
import app.search.animation.SearchContainerHolder
import app.task2.TaskDispatcher
import com.mi.ai.search.business.answers.AiAnswerAdapter
import com.mi.appfinder.ui.globalsearch.searchPage.DirectedBranchSearchResultPage
import com.mi.appfinder.ui.globalsearch.searchPage.SearchResultPage
import kotlin.math.min
import miuix.miuixbasewidget.widget.FloatingActionButton

class SearchScrollListener: RecyclerView.OnScrollListener {

    /**
     * The type depends on kind: for example, a SearchResultPage for kind 1, a FastScrollerState
     * for 2 and a FloatingActionButton for 7.
     */
    val target: Any?
    val kind: Int

    constructor(target: Any?, kind: Int) : super() {
        this.target = target
        this.kind = kind
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, state: Int) {
        when (kind) {
            3 -> {
                // Kind 3 reports both here on idle and on every onScrolled call.
                if (state == RecyclerView.SCROLL_STATE_IDLE) AiAnswerAdapter.reportReadFinish(target as AiAnswerAdapter, recyclerView)
            }
            1 -> {
                val page = target as SearchResultPage
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    // Without a handler nothing is reported. While the delayed clear task is still
                    // queued, reporting is skipped until a later idle.
                    page.handler?.let {
                        if (!it.hasCallbacks(page.delayedClearTask)) {
                            page.reportVisibleCards()
                            page.reportSuggestionCards()
                        }
                    }
                } else if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Starting a drag clears the search bar's completion; settling to idle does
                    // not.
                    page.searchBarController.clearCompletion()
                }
            }
            4 -> {
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    val holder = target as CardGroupViewHolder
                    // The task is posted to the item view, so it runs on a later main-thread pass
                    // instead of inside the scroll callback.
                    holder.itemView.post(TaskDispatcher(holder, 23))
                }
            }
            6 -> {
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    (target as ZeroPageListAdapter).reportVisibleItemExposure()
                }
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        when(this.kind) {
            0 -> {
                val page = target as DirectedBranchSearchResultPage
                // pageIndex accumulates every dy into a scroll offset counted from the first
                // onScrolled call.
                page.pageIndex = dy + page.pageIndex
                val curPage = recyclerView.height.let {
                    if (it > 0) {
                        // The page is offset / height + 1 with integer division. With height 1000,
                        // offset 2500 gives page 3, and offset -1500 gives 0, which maxOf raises
                        // to 1. A height of 0 skips the division and uses 1.
                        val curPageIndex: Int = page.pageIndex / it + 1
                        maxOf(1, curPageIndex);
                    } else 1
                }
                // Kinds 0 and 1 both write this shared value, so whichever listener scrolled last
                // sets it.
                CardScrollTracker.visiblePage = curPage
            }

            1 -> {
                val page = target as SearchResultPage
                // currentRequestId holds the running offset here, with the same page rule as kind 0.
                page.currentRequestId = dy + page.currentRequestId
                val curPage = recyclerView.height.let {
                    if (it > 0) {
                        val item: Int = page.currentRequestId / it + 1
                        maxOf(1, item.toInt())
                    } else 1
                }
                CardScrollTracker.visiblePage = curPage
            }

            2 -> {
                val mScrollOffsetX = recyclerView.computeHorizontalScrollOffset()
                val mScrollOffsetY = recyclerView.computeVerticalScrollOffset()
                val scroller = target as FastScrollerState
                // Ranges come from the scroller's own recyclerView, while offsets come from the
                // RecyclerView passed in.
                val verticalRange = scroller.recyclerView.computeVerticalScrollRange()
                val height = scroller.recyclerViewHeight
                val mMinimumSize = scroller.scrollbarMinimumRange
                // needVerticalScrollbar is true only when the range exceeds height and height is at least
                // scrollbarMinimumRange; needHorizontalScrollbar uses the same rule with width.
                scroller.needVerticalScrollbar = verticalRange - height > 0 && height >= mMinimumSize
                val horizontalRange = scroller.recyclerView.computeHorizontalScrollRange()
                val width = scroller.recyclerViewWidth
                scroller.needHorizontalScrollbar = horizontalRange - width > 0 && width >= mMinimumSize
                // setState(0) is called only if state is not already 0.
                if (!scroller.needVerticalScrollbar && !scroller.needHorizontalScrollbar) {
                    if (scroller.state != 0) scroller.setState(0)
                } else {
                    if (scroller.needVerticalScrollbar) {
                        val heightF = height.toFloat()
                        // With height 1000, range 4000 and offset 1000, verticalThumbCenterY = (500 + 1000) * 1000 /
                        // 4000 = 375 and verticalThumbHeight = min(1000, 250) = 250.
                        scroller.verticalThumbCenterY = ((heightF / 2f + mScrollOffsetY) * heightF / verticalRange).toInt()
                        scroller.verticalThumbHeight = min(height, height * height / verticalRange)
                    }
                    if (scroller.needHorizontalScrollbar) {
                        val widthF = width.toFloat()
                        scroller.horizontalThumbCenterX = ((widthF / 2f + mScrollOffsetX) * widthF / horizontalRange).toInt()
                        // Uses the same formulas as the vertical thumb. Width 500, range 1000 and
                        // offset 250 give center (250 + 250) * 500 / 1000 = 250 and width min(500,
                        // 250) = 250.
                        scroller.horizontalThumbWidth = min(width, width * width / horizontalRange)
                    }

                    // setState(1) is skipped when state holds any value other than 0 or 1.
                    if (scroller.state == 0 || scroller.state == 1) {
                        scroller.setState(1)
                    }
                }
            }

            3 -> {
                AiAnswerAdapter.reportReadFinish(target as AiAnswerAdapter, recyclerView)
            }
            4 -> {}
            5 -> {
                val controller = target as NormalStateController
                controller.recyclerView.canScrollVertically(-1)
            }

            6 -> {
                // Only content scrolls with dy > 0 hide the keyboard; scrolling back leaves it as
                // it is.
                if (dy > 0) {
                    val searchBarController = SearchContainerHolder.getSearchBarController()
                    if (searchBarController?.isImeVisible() == true) {
                        searchBarController.hideInputMethod()
                    }
                }
            }

            7 -> {
                val canScrollVertically = recyclerView.canScrollVertically(1)
                val button = target as FloatingActionButton
                // canScrollVertically(1) is false once the list cannot move further down, for
                // example at its end or when it is too short to scroll. Only then is the button
                // shown.
                if (!canScrollVertically) {
                    button.setVisibility(View.VISIBLE)
                } else {
                    button.setVisibility(View.GONE)
                }
            }
        }
    }

}
