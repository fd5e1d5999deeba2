package app.finder.dispatch

import androidx.lifecycle.E_2
import app.capability.NlpManager
import app.config2.CommonUtils as ConfigCommonUtils
import app.dispatch2.FrameSink
import app.dispatch3.SystemEventReceiver
import app.finder.CardConsumer
import app.memory.CacheClearManager
import app.search.settings.SearchSettingsFragment
import app.utils.CommonUtils
import camera.capture.AiAnswerProvider
import camera.capture.CaptureListener
import camera.capture.PendingBatch
import app.finder.adapter.SearchInAppAdapter
import com.bumptech.glide.manager.o_2
import com.mi.appfinder.FinderApplication
import com.mi.appfinder.ui.globalsearch.view.CleanView
import focus.FocusState
import image.GlideImageCallback
import java.util.LinkedHashSet
import logging.Logger2
import miuix.animation.ViewTarget
import streams.StreamUtils
import sync.GuardedTask

/** Runs the task selected by [opcode] on [target]. */
class DispatchRunnable(val target: Any?, val opcode: Int) : Runnable {
    /**
     * The target is cast to the type its opcode expects, so pairing a target with the wrong opcode
     * throws ClassCastException when run.
     */
    override fun run() {
        when (opcode) {
            // One receiver covers package add, remove and replace broadcasts for the "package"
            // data scheme. SearchableSourceRegistry posts this opcode from its init.
            0 -> SystemEventReceiver(1, CardConsumer(2), false).register(
                target as FinderApplication,
                "package",
                "android.intent.action.PACKAGE_ADDED",
                "android.intent.action.PACKAGE_REMOVED",
                "android.intent.action.PACKAGE_REPLACED"
            )
            1 -> {
                val settingsIndex = SearchSettingsFragment.selectedIndex
                val spinner = target as miuix.preference.DropDownPreference
                spinner.K(spinner.k1)
            }
            2 -> (target as androidx.recyclerview.widget.RecyclerView).itemAnimator?.f()
            3 -> (target as android.graphics.drawable.AnimatedVectorDrawable).stop()
            4 -> {
                val controller = target as o_2
                // The check and the set of h both happen under controller.j_2, so concurrent runs
                // reset focus at most once while h stays true.
                synchronized(controller.j_2) {
                    if (!controller.h) {
                        CommonUtils.logDebug("CameraController", "Tap-to-focus reset.")
                        (controller.i as E_2).k(FocusState(0))
                        controller.h = true
                    }
                }
            }
            5 -> (target as ads.AdResultListener).onResult()
            6 -> (target as GlideImageCallback).onLoaded()
            7 -> {
                // A null array means there is nothing to delete and the opcode does nothing.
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
            9 -> (target as scheduling.ScheduledUpdate).posted = false
            10 -> ViewTarget.a(target as ViewTarget)
            11 -> (target as miuix.appcompat.internal.app.widget.a).o()
            12 -> {
                val toolbar = target as miuix.appcompat.internal.app.widget.j
                toolbar.b.t(toolbar.b.g, toolbar.b.h)
            }
            13 -> StreamUtils.close(target as java.io.ByteArrayInputStream)
            14 -> {
                val task = target as GuardedTask
                val semaphore = task.lock
                val target = task.consumer
                // With no consumer, the source is never read.
                if (target != null) {
                    try {
                        semaphore.acquire()
                        target.accept(task.source.read())
                    } catch (e: InterruptedException) {
                        // Ignore interruption
                    } finally {
                        semaphore.release()
                    }
                }
            }
            15 -> (target as sync.PendingAction).execute()
            16 -> {
                val view = target as CleanView
                Logger2.i("CleanView", "refreshAndSchedule")
                // Example: totalMemoryMb 8000 with 2000 MB free gives lastCacheSize 6000, and
                // progress 6000 * 100 / 8000 = 75. totalMemoryMb must be non-zero.
                val currentFreeMemory = CacheClearManager.getFreeMemoryMb()
                view.lastCacheSize = view.totalMemoryMb - currentFreeMemory

                view.getMOnProgressChangedListener()?.let { listener ->
                    listener.onProgressChanged(view.lastCacheSize * 100 / view.totalMemoryMb)
                }

                // Multiplying by 100 before dividing keeps the percentage from truncating to 0 for
                // integer sizes.
                view.cachedSize = view.lastCacheSize * 100 / view.totalMemoryMb
                view.setProgress(view.cachedSize)

                // This reschedules the check, so the refresh keeps repeating.
                view.scheduleCacheCheck()
            }
            17 -> (target as results.ResultDispatcher).dispatch()
            18 -> (target as android.hardware.camera2.CameraDevice).close()
            19 -> {
                val executor = target as androidx.fragment.app.h_2
                // Once h is set this does nothing. Otherwise the session must be in state 7 or 8
                // before it is finished.
                if (!executor.h) {
                    val adapter = executor.j_2 as SearchInAppAdapter
                    val condition = adapter.session.state == 8 || adapter.session.state == 7
                    ConfigCommonUtils.checkState(null, condition)
                    if (adapter.isSuccessful()) {
                        adapter.session.finishSuccess(true)
                    } else {
                        adapter.session.finishFailure(true)
                    }
                }
            }
            20 -> (target as AiAnswerProvider).handler.flush()
            21 -> (target as FrameSink).clear()
            22 -> {
                val manager = target as PendingBatch
                synchronized(manager.lock) {
                    if (manager.pending.isNotEmpty()) {
                        try {
                            // The lock is held through dispatch, so no items are added mid-batch.
                            // The finally clears pending even when dispatch throws, so a failed
                            // batch is dropped rather than retried.
                            manager.dispatch(manager.pending)
                        } finally {
                            manager.pending.clear()
                        }
                    }
                }
            }
            23 -> {
                (target as LinkedHashSet<CaptureListener>).forEach {
                    it.javaClass
                    it.handle(it)
                }
            }
            24 -> {
                val activity = target as app.activity2.BaseActivity
                activity.javaClass
            }
            25 -> {
                val adapter = target as app.feed.FeedAdapter
                val recyclerView = adapter.recyclerView
                if (recyclerView != null) {
                    // Only the first NewsIconViewHolder child is checked. The loop breaks there
                    // whether or not that child is exposed.
                    for (i in 0 until recyclerView.childCount) {
                        val child = recyclerView.getChildAt(i)
                        if (recyclerView.getChildViewHolder(child) is app.feed.NewsIconViewHolder) {
                            // getGlobalVisibleRect returns false when the child is fully clipped,
                            // so a child that is attached and visible can still count as
                            // unexposed.
                            val isExposed = child.isAttachedToWindow() && child.isShown() &&
                                    child.visibility == android.view.View.VISIBLE &&
                                    child.getGlobalVisibleRect(android.graphics.Rect())
                            if (isExposed) {
                                val metaSourceId = app.cache.base.SearchSourceRidge.sourceId
                                CommonUtils.trackTabRefresh(1, adapter.channel ?: "")
                            }
                            break
                        }
                    }
                }
            }
            26 -> {
                val adapter = target as app.feed.ZeroPageListAdapter
                // Only the first item with type 0 is removed. The NLP support state is updated
                // whether or not one was found.
                val oldItem = adapter.data.find { it.type == 0 }
                if (oldItem != null) {
                    adapter.removeItemAt(adapter.data.indexOf(oldItem))
                }
                NlpManager.instance.updateSupportState(true)
            }
            27 -> {
                val pager = target as androidx.viewpager2.widget.ViewPager2
                val adapter = pager.adapter
                // Other adapter types, or no adapter at all, leave the pager untouched.
                val typedAdapter = adapter as? app.feed.ChannelPagerAdapter
                typedAdapter?.refreshRecyclerViews()
            }
            28 -> (target as io.branch.search.internal.BranchSearchCore).stopBackground()
            else -> (target as app.news.BannerViewHolder).trackExposure()
        }
    }
}
