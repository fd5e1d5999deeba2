package app.finder.dispatch

import androidx.lifecycle.MutableLiveData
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

/**
 * Library code run as DispatchRunnable's opcodes 1, 4 to 6, 9 to 15, 17, 19,
 * 20, 22 and 23 (miuix preference, toolbar and animation internals, CameraX tap-to-focus reset,
 * capture and batch listeners, Glide and stream helpers, fragment operation finishing); nothing in the
 * project creates those opcodes. Kept here whole, left out of the build.
 */
class DispatchRunnableLib(val target: Any?, val opcode: Int) : Runnable {
    override fun run() {
        when (opcode) {
            1 -> {
                val settingsIndex = SearchSettingsFragment.selectedIndex
                val spinner = target as miuix.preference.DropDownPreference
                spinner.K(spinner.k1)
            }
            4 -> {
                val controller = target as o_2
                // The check and the set of h both happen under controller.j_2, so concurrent runs
                // reset focus at most once while h stays true.
                synchronized(controller.j_2) {
                    if (!controller.h) {
                        CommonUtils.logDebug("CameraController", "Tap-to-focus reset.")
                        (controller.i as MutableLiveData<Any?>).setValue(FocusState(0))
                        controller.h = true
                    }
                }
            }
            5 -> (target as ads.AdResultListener).onResult()
            6 -> (target as GlideImageCallback).onLoaded()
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
                        try {
                            target.accept(task.source.read())
                        } finally {
                            semaphore.release()
                        }
                    } catch (e: InterruptedException) {
                        // Ignore interruption
                    }
                }
            }
            15 -> (target as sync.PendingAction).execute()
            17 -> (target as results.ResultDispatcher).dispatch()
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
        }
    }
}
