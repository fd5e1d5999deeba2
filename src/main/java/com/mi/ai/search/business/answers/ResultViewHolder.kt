/*
 * Holds the state of the answer result area: views built lazily from resultStub, the adapter, and
 * flags that AnswerActionHandler's handlers read and write. Creating it registers the page-state
 * observer, so context must be a LifecycleOwner. scrollToItem brings an answer into view either by
 * an offset smooth scroll or by a jump followed by a deferred adjustment.
 */
package com.mi.ai.search.business.answers

import android.content.Context
import android.view.View
import android.view.ViewStub
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.registry.AiAnswerConfig
import app.registry.ServiceRegistry
import app.imagesearch.DeferredTask
import app.ui.util.UiUtils

class ResultViewHolder(
    val context: Context,
    val resultStub: ViewStub,
    @JvmField
    val viewModel: AlteFenViewModel,
    val mFrom: String
) {

    /**
     * True while the result view is shown for the current state 3. It keeps handlePageState from
     * rebuilding or re-showing the view.
     */
    @JvmField
    var isLoaded = false
    /**
     * The last pageState for which a show event was tracked. It is null after a hide.
     */
    @JvmField
    var lastState: Int? = null
    @JvmField
    var adapter: AiAnswerAdapter? = null
    @JvmField
    var recyclerView: RecyclerView? = null
    @JvmField
    var layoutManager: LinearLayoutManager? = null
    @JvmField
    var resultView: View? = null
    @JvmField
    var offset = 0f
    @JvmField
    var pinned = false
    @JvmField
    var startFlag = true
    @JvmField
    var lastOffset = -1f
    /**
     * Looked up once per holder. handlePageState casts it to AnswerConfig for its tracking fields.
     */
    val geminiConfig: AiAnswerConfig? = ServiceRegistry.getService() as AiAnswerConfig?

    init {
        viewModel.pageState.observe(context as LifecycleOwner,
            AnswerActionHandler(this, 0)
        )
    }

    fun scrollToItem(recyclerView: RecyclerView?, index: Int) {
        recyclerView ?: return
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        // Index 0 gets no offset. For example, with dpToPx(20) = 60 this is (60 +
        // 0.5).toInt() = 60.
        val offset = if (index == 0) 0 else (UiUtils.dpToPx(20) + 0.5f).toInt()
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()
        // Smooth-scrolls when the index is off screen, is item 0, or has no laid-out view.
        // Otherwise it jumps and posts a DeferredTask with the offset to run afterwards. With
        // visible items 2..6, index 4 jumps and index 9 scrolls smoothly.
        if (index !in first..last || index == 0 || layoutManager.findViewByPosition(index) == null) {
            val smooth = OffsetSmoothScroller(offset, recyclerView.context)
            smooth.targetPosition = index
            layoutManager.startSmoothScroll(smooth)
        } else {
            recyclerView.scrollToPosition(index)
            recyclerView.post(DeferredTask(offset, 5, recyclerView))
        }
    }
}
