/*
 * Performs one of several unrelated small jobs on an untyped target, chosen by an integer opcode,
 * so a caller can hand the work to an executor as a plain Runnable. The opcode decides how target
 * is cast, so a target of the wrong type throws ClassCastException only when the task runs.
 * SearchableSourceRegistry posts opcode 0 with AppContext.context on its serial executor to
 * register package broadcasts.
 */
package app.finder.dispatch

import app.capability.NlpManager
import app.dispatch2.FrameSink
import app.dispatch3.SystemEventReceiver
import app.finder.CardConsumer
import app.memory.CacheClearManager
import app.utils.CommonUtils
import com.mi.appfinder.FinderApplication
import com.mi.appfinder.ui.globalsearch.view.CleanView
import logging.Logger

/** Runs the task selected by [opcode] on [target]. */
class DispatchRunnable(val target: Any?, val opcode: Int) : Runnable {
    override fun run() {
        // Any opcode without its own branch, including gaps such as 1 or 4, falls to the else
        // branch, which treats target as a BannerViewHolder and tracks its exposure.
        when (opcode) {
            // Opcode 0 registers a receiver for the package added, removed and replaced actions
            // with the "package" data scheme, and needs target to be the FinderApplication
            // instance.
            0 -> SystemEventReceiver(1, CardConsumer(2), false).register(
                target as FinderApplication,
                "package",
                "android.intent.action.PACKAGE_ADDED",
                "android.intent.action.PACKAGE_REMOVED",
                "android.intent.action.PACKAGE_REPLACED"
            )
            // Runs the RecyclerView's queued item animations at once; nothing happens when the
            // view has no item animator.
            2 -> (target as androidx.recyclerview.widget.RecyclerView).itemAnimator?.runPendingAnimations()
            3 -> (target as android.graphics.drawable.AnimatedVectorDrawable).stop()
            7 -> {
                // The nullable cast lets a null target through, and then no file is deleted;
                // otherwise each entry is deleted together with its contents.
                val files = target as Array<java.io.File>?
                if (files != null) {
                    for (file in files) {
                        app.util2.CommonUtils.deleteRecursively(file)
                    }
                }
            }
            8 -> {
                val provider = target as io.sentry.android.core.internal.util.SentryFrameMetricsCollector
                provider.javaClass
                android.view.Choreographer.getInstance()
            }
            16 -> {
                val view = target as CleanView
                Logger.i("CleanView", "refreshAndSchedule")
                // Used memory is total minus current free memory; for example, a total of 8000
                // with 2000 free gives 6000, which becomes 6000 * 100 / 8000 = 75 percent.
                val currentFreeMemory = CacheClearManager.getFreeMemoryMb()
                view.lastCacheSize = view.totalMemoryMb - currentFreeMemory

                view.getMOnProgressChangedListener()?.let { listener ->
                    listener.onProgressChanged(view.lastCacheSize * 100 / view.totalMemoryMb)
                }

                // The view stores the same percentage that the listener received and then draws it
                // with setProgress.
                view.cachedSize = view.lastCacheSize * 100 / view.totalMemoryMb
                view.setProgress(view.cachedSize)

                // The next cache check is scheduled only after this refresh has updated the view.
                view.scheduleCacheCheck()
            }
            18 -> (target as android.hardware.camera2.CameraDevice).close()
            21 -> (target as FrameSink).clear()
            24 -> {
                val activity = target as app.activity2.BaseActivity
                activity.javaClass
            }
            25 -> {
                val adapter = target as app.feed.FeedAdapter
                val recyclerView = adapter.recyclerView
                if (recyclerView != null) {
                    // The scan stops at the first NewsIconViewHolder, whether or not that child
                    // passes the exposure test, so each run tracks at most one refresh.
                    for (i in 0 until recyclerView.childCount) {
                        val child = recyclerView.getChildAt(i)
                        if (recyclerView.getChildViewHolder(child) is app.feed.NewsIconViewHolder) {
                            // A child counts as exposed only when it is attached, shown, VISIBLE
                            // and partly on screen; getGlobalVisibleRect returns false when the
                            // view is fully clipped.
                            val isExposed = child.isAttachedToWindow() && child.isShown() &&
                                    child.visibility == android.view.View.VISIBLE &&
                                    child.getGlobalVisibleRect(android.graphics.Rect())
                            if (isExposed) {
                                val metaSourceId = app.cache.base.SearchSourceRidge.sourceId
                                // A null channel is tracked as an empty string.
                                CommonUtils.trackTabRefresh(1, adapter.channel ?: "")
                            }
                            break
                        }
                    }
                }
            }
            26 -> {
                val adapter = target as app.feed.ZeroPageListAdapter
                // Only the first item of type 0 is removed. When there is no such item the list
                // stays as it is, and the NLP support state is still set to true.
                val oldItem = adapter.data.find { it.type == 0 }
                if (oldItem != null) {
                    adapter.removeItemAt(adapter.data.indexOf(oldItem))
                }
                NlpManager.instance.updateSupportState(true)
            }
            27 -> {
                val pager = target as androidx.viewpager2.widget.ViewPager2
                val adapter = pager.adapter
                // The safe cast skips the refresh when the pager has no adapter or has an adapter
                // of another type.
                val typedAdapter = adapter as? app.feed.ChannelPagerAdapter
                typedAdapter?.refreshRecyclerViews()
            }
            28 -> (target as io.branch.search.internal.BranchSearchCore).stopBackground()
            else -> (target as app.news.BannerViewHolder).trackExposure()
        }
    }
}
