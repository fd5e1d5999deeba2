package com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.drm

import android.widget.RelativeLayout
import com.mi.appfinder.R
import com.mi.appfinder.ui.globalsearch.SearchContainerView

/**
 * The search container's layout with the search bar at the bottom, posted to the bar so that its
 * height is known: the pages fill the space above the bar and the AI guide's height, and the
 * guide's stub sits right above the bar.
 */
class BottomSearchBarLayout(
    private val container: SearchContainerView,
    private val zeroParams: RelativeLayout.LayoutParams,
    private val searchParams: RelativeLayout.LayoutParams,
    private val viewStubParams: RelativeLayout.LayoutParams,
    private val margin: Int
) : Runnable {
    override fun run() {
        val bottom = container.searchBar.height + margin
        zeroParams.setMargins(0, 0, 0, bottom)
        searchParams.setMargins(0, 0, 0, bottom)
        viewStubParams.addRule(RelativeLayout.ABOVE, R.id.search_bar_view)
        container.zeroPageView.layoutParams = zeroParams
        container.searchResultView.layoutParams = searchParams
        container.viewStub.layoutParams = viewStubParams
    }
}
