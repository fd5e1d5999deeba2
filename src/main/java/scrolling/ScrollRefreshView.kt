package scrolling

/** A scrolling view told when a scroll has settled. */
interface ScrollRefreshView {
    fun setScrollState(state: Int)

    fun onScrollIdle()
}
