/*
 * Reports the visible rows each time the list stops scrolling. It passes the activity's
 * reportedPositions collection along with the adapter.
 */
package com.mi.ai.search.business.answers

import androidx.recyclerview.widget.RecyclerView

internal class PreferenceScrollListener(
    private val activity: AlteFenPreferenceActivity,
    private val recyclerView: RecyclerView,
    private val adapter: WebpageAdapter
) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Uses the list given at construction, not the one passed to this callback.
            val targetView = this.recyclerView
            val reportedPositions = activity.reportedPositions
            activity.reportVisibleItems(targetView, adapter, reportedPositions)
        }
    }
}
