package pager

/**
 * Told the position of the page that a WrapContentViewPager selects.
 */
fun interface OnPageSelectListener {
    fun onPageSelected(position: Int)
}
