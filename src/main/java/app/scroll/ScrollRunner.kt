package app.scroll

/**
 * The fling scroller whose finish task (DispatchTask kind 24) stops it once its Scroller is done.
 */
typealias ScrollRunner = ui.refresh.FlingScroller
