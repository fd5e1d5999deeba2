package com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.source.preload

import com.mi.appfinder.ui.globalsearch.SearchContainerView
import search.callback.ProgressListener

/**
 * A small callback of several kinds; [h] is what it was made with. Kind 22: the search manager's
 * executor, which GroupedTaskDispatcher hands to each SerialDispatcher it makes. Kind 23: the
 * result page's "view more" listener, made by the search container: a card's view more redraws
 * the result list for the current query.
 */
class MultiKindProgressListener(@JvmField val h: Any?, private val kind: Int) : ProgressListener {
    override fun onProgress(progress: Int) {
        if (kind == 23) {
            (h as SearchContainerView).requestResultRefresh()
        }
    }
}
