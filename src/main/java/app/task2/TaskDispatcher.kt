/*
 * Bundles many unrelated deferred actions into one Runnable. The constructor stores an untyped
 * target and an integer case, and run() casts the target to the type that case expects, then does
 * one short step on it. Each cast is unchecked, so pairing a taskType with a target of another
 * type throws ClassCastException when run() executes, not when the object is built. run() reads
 * only target and taskType, so one instance can be run any number of times. Values 10 and 11,
 * negatives and anything above 28 fall to the else branch, which expects a NormalStateController.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.task2

import app.zennorex.PropertyBuffer

import concurrent.callbacks.Completer

import app.camera.CameraUnbindTask

import com.mi.appfinder.ui.config.remote.RemoteConfig

import app.connectivity.HotspotController

import app.dispatch2.AdHandle

import app.dispatch4.NormalStateController

import app.dispatch5.SearchResultCallback

import app.dispatch5.SentryClient

import app.finder.holder.BaseCardViewHolder


import kotlinx.coroutines.Job

import app.listeners.AdListener2

import logging.Logger

import app.drasatia.DrasatiaSession

import overlay.OverlayManager

import app.recorder.ActivityLifecycleHolder

import app.recorder.AdHost

import app.recorder.DiffResult

import app.results.ResultEntry

import app.dispatch.PendingCompletion

import app.search.expression.TaggedHolder

import app.search.config2.SearchPrefs

import app.settings.AutoSuggestCache


import app.tasks2.SwitchTask

import app.tracking.ActionConsumer

import app.tracking.FinderShowRequestTracker

import app.tracking.RangeFlagsChecker

import app.tracking.SuggestionLoader

import app.ui.BottomSheetController

import android.widget.Checkable

import app.util4.ExceptionUtils

import app.util6.mapUriToBuffer

import app.work.PendingAction

import com.google.android.material.sidesheet.SideSheetBehavior

import com.google.android.material.timepicker.e_2

import com.mi.appfinder.ui.config.remote.RemoteConfigCallback

import com.mi.appfinder.ui.config.remote.RemoteConfigFetchCallback


import com.mi.appfinder.ui.config.remote.ServerConfigFetcher

import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector

import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.source.preload.DefaultPreloadManager

import com.zeus.gmc.sdk.mobileads.layout.binder.DataBinder

import com.zeus.gmc.sdk.mobileads.layout.binder.ViewBinder

import com.zeus.gmc.sdk.mobileads.layout.widget.LayoutWidget

import com.zeus.gmc.sdk.mobileads.layout.widget.MediaWidget

import com.zeus.gmc.sdk.mobileads.layout.widget.StateWidget

import androidx.activity.ReportFullyDrawnExecutor

import androidx.activity.FullyDrawnReporter

import androidx.camera.lifecycle.LifecycleCamera


import androidx.lifecycle.ProcessLifecycleOwner

import androidx.recyclerview.widget.LinearLayoutManager

import miuix.miuixbasewidget.widget.FilterSortView2

import miuix.popupwidget.internal.widget.ArrowPopupView

import android.content.SharedPreferences

import android.graphics.Rect

import android.graphics.Typeface

import android.os.Message

import android.os.Trace

import android.text.TextUtils

import android.util.Log

import java.lang.ref.WeakReference

import java.nio.MappedByteBuffer

import java.util.Locale

import java.util.concurrent.CompletableFuture

import java.util.concurrent.CopyOnWriteArrayList

import java.util.concurrent.Executors

/**
 * Runs one of several small deferred tasks on [target], chosen by [taskType].
 */
class TaskDispatcher(
    @JvmField val target: Any?, @JvmField val taskType: Int
) : Runnable {
    override fun run() {
        // Each branch casts target before touching it. Adding a case means choosing an unused
        // number below 29 or placing it before else; otherwise the new number is swallowed by the
        // NormalStateController branch.
        when (taskType) {
            // Clears every ResultEntry held in the PropertyBuffer's results map. A null map does
            // nothing, and a value that is not a ResultEntry throws on its cast.
            0 -> {
                val results = (this.target as PropertyBuffer).results
                if (results != null) {
                    for (entry in results.values) {
                        (entry as ResultEntry).clear()
                    }
                }
            }
            1 -> {
                FilterSortView2.TabView.o
                this.target as FilterSortView2.TabView
            }
            // Retries video setup for a DiffResult. The SwitchTask of kind 11 is attached to the
            // host's pending future and runs on host.executor once that future finishes, not on
            // this thread.
            2 -> {
                val dispatcher = this.target as SearchResultCallback
                val adHandle = dispatcher.result as DiffResult
                // The cancelled check comes before the log and the listener, so a cancelled handle
                // schedules nothing.
                if (adHandle.cancelled) return
                app.utils.CommonUtils.logDebug("Recorder","Retry setupVideo #" + adHandle.retryCount)

                val host = adHandle.host as AdHost
                host.pendingFuture()
                    .addListener(SwitchTask(adHandle, adHandle.handle as AdHandle, adHandle.listener as AdListener2, 11),
                        host.executor)
            }
            3 -> (this.target as ActivityLifecycleHolder).refresh()
            // Completes the completer with a null value. Callers waiting on it are released with
            // no result object.
            4 -> ((this.target as PendingCompletion).completer as Completer<*>).complete(null)
            // The safe call makes a null target a no-op instead of a crash.
            5 -> (this.target as Job?)?.cancel(null)

            6 ->{
                val connector = this.target as SentryClient
                val sessionRef = connector.extra as WeakReference<DrasatiaSession>
                val session = sessionRef.get()
                // The executor is shut down in exactly the two cases that skip scheduling below:
                // no session, or active set. On the scheduling path it is left running.
                if (session == null || session.active) {
                    connector.shutdownExecutor()
                }
                if (session == null){
                    Log.d("DrasatiaServerInterface", "Task skipped: session is null")
                } else if (session.active){
                    Log.d("DrasatiaServerInterface", "Task skipped: session inactive")
                } else {
                    // Runs a SwitchTask of kind 16 that carries the session's requestJson, with a
                    // TaggedHolder of kind 18 wrapping the session as its response callback.
                    try {
                        Log.d("DrasatiaServerInterface", "begin schedule attestation task")
                        val requestJson = session.requestJson
                        val responseCallback = TaggedHolder(session, 18)
                        val task = SwitchTask(connector, requestJson, responseCallback, 16)
                        val executorService = Executors.newCachedThreadPool()
                        CompletableFuture.runAsync(task, executorService)
                        // Shutting down right after submitting lets the already queued task finish
                        // but refuses new ones, and lets the pool's threads end once idle, so each
                        // run creates and retires its own pool.
                        executorService.shutdown()
                    } catch (e: Exception){
                        // Any exception while building or submitting the task is logged, and the
                        // current thread's interrupt flag is then set.
                        Log.e("DrasatiaServerInterface","Task interrupted", e)
                        Thread.currentThread().interrupt()
                    }
                }
            }

            7 -> {
                val holder = this.target as ReportFullyDrawnExecutor
                val task = holder.runnable
                if (task != null) {
                    task.run()
                    // runnable is cleared only after run() returns, so if run() throws, it stays set.
                    holder.runnable = null
                }
            }
            8 -> FullyDrawnReporter.fullyDrawnReported(this.target as FullyDrawnReporter)
            9 -> {
                // prepare() runs before the lock is taken. The repository and the key set are read
                // from the adapter after it.
                val adapter = this.target as CameraUnbindTask
                adapter.prepare()
                val manager = adapter.repository as androidx.camera.lifecycle.LifecycleCameraRepository
                // A null key set means every camera currently in cameraMap. For example, with no
                // keys given and three cameras registered, all three are unregistered.
                val camera = adapter.cameraKeys as HashSet<*>?
                synchronized(manager.lock) {
                    val keysToProcess: Set<*> = camera ?: manager.cameraMap.keys
                    for (key in keysToProcess) {
                        val cameraKey = key as androidx.camera.lifecycle.LifecycleCameraKey
                        // Keys no longer present in manager.cameraMap are skipped.
                        if (manager.cameraMap.containsKey(cameraKey)) {
                            manager.unregisterCamera(manager.cameraMap[cameraKey])
                        }
                    }
                }
            }
            12 -> {
                val manager = this.target as OverlayManager
                val behavior = manager.behavior as SideSheetBehavior<*>
                // settlingPosted is cleared before the checks run. If settle() reports more work,
                // continueSettling is called with the same targetState; otherwise r(targetState)
                // is used only when h equals 2.
                manager.settlingPosted = false
                if (behavior.i != null && behavior.i!!.settle()) {
                    manager.continueSettling(manager.targetState)
                } else if (behavior.h == 2) {
                    behavior.r(manager.targetState)
                }
            }

            13 ->{
                val controller = this.target as HotspotController
                // The listener is called on every run, even when the state has not changed; only
                // lastState differs between the branches. For example, with lastState 1 and
                // current 2, lastState becomes 2 and the listener receives 2. With both equal to
                // 2, it receives 2 again.
                val currentState = controller.getCurrentState()
                if (controller.lastState != currentState) {
                    controller.lastState = currentState
                    controller.stateListener?.invoke(currentState)
                } else {
                    controller.stateListener?.invoke(controller.lastState)
                }
            }

            14 -> {
                val msg = this.target as Message
                // This branch always throws. A Message routed here ends run() with an
                // AssertionError whose text begins with the message's what code.
                throw AssertionError(msg.what.toString() + "Unknown handler message received: ")
            }

            15 -> (this.target as e_2).l()
            16 ->{
                // A non-null target replaces the RemoteConfig singleton before fetching. A null
                // target leaves whatever instance is already set.
                val fetcherInjector = this.target as RemoteConfig?
                if (fetcherInjector != null) {
                    RemoteConfig.instance = fetcherInjector
                }
                val configFetcher: RemoteConfig = ServerConfigFetcher()
                val regionCode = app.util2.CommonUtils.getRegion()
                // A missing region becomes the empty string, which skips the preference check and
                // leaves immediate false.
                val region = if (regionCode == null) "" else regionCode.uppercase(Locale.getDefault())
                var immediate = false
                if (!region.isEmpty()) {
                    val preferences = SearchPrefs.getPrefs().sharedPreferences
                    val lastRegion = (preferences as SharedPreferences).getString("last_miui_region", "")
                    // immediate is true only when the stored region differs, ignoring case. A
                    // stored "in" against "IN" gives false; a missing or empty stored value
                    // against "DE" gives true. The new region is then saved for the next
                    // comparison.
                    immediate = !lastRegion.equals(region, ignoreCase = true)
                    SearchPrefs.getPrefs().putString("last_miui_region", region)
                }
                Logger.info("GlobalRemoteConfig", "injectFetcher: immediate:$immediate; region: $region")
                // When a singleton exists, it fetches and reports through a
                // RemoteConfigFetchCallback bound to the new ServerConfigFetcher. Otherwise the
                // new fetcher fetches for itself with a RemoteConfigCallback of kind 0.
                if (RemoteConfig.instance != null) {
                    RemoteConfig.instance.fetchConfig(RemoteConfigFetchCallback(configFetcher, immediate), immediate)
                } else {
                    configFetcher.fetchConfig(
                        RemoteConfigCallback(
                            configFetcher,
                            0
                        ), immediate
                    )
                }
            }

            17 -> DefaultAnalyticsCollector.R(this.target as DefaultAnalyticsCollector)
            18 -> DefaultPreloadManager.h(this.target as DefaultPreloadManager)
            19 -> (this.target as Checkable).setChecked(true)
            20 -> {
                // Copies the text view's popup state into both the checked state and popupShowing,
                // so the two always match after this runs.
                val `object` = this.target as BottomSheetController
                val isShow: Boolean = `object`.textView.isPopupShowing()
                `object`.setChecked(isShow)
                `object`.popupShowing = isShow
            }

            21 -> (this.target as ViewBinder).bind()
            22 -> (this.target as DataBinder).bind()
            23 ->{
                val viewHolder = this.target as BaseCardViewHolder
                // A layout manager that is not a LinearLayoutManager, or a null one, makes this
                // case do nothing.
                val li = viewHolder.innerRecyclerView.layoutManager as? LinearLayoutManager
                if (li != null) {
                    var first = li.itemCount
                    // An adapter with no items only logs. The inner first shadows this count and
                    // holds the first visible position.
                    if (first <= 0){
                        Logger.debug("checkExpose" , "No data yet")
                    } else {
                        val first = li.findFirstVisibleItemPosition()
                        val last = li.findLastVisibleItemPosition()
                        Logger.debug("checkExpose", "First: $first, Last: $last")
                        // The checks skip the loop when either visible position is -1, meaning no
                        // item is laid out as visible.
                        if (first != -1 && last != -1 && first <= last) {
                            for (i in first..last) {
                                val view = li.findViewByPosition(i)
                                val rect = Rect()
                                // An item counts as visible when its view is attached and part of
                                // it is on screen, even partly. A view scrolled fully off screen,
                                // or one with no view at that position, is only logged.
                                val isVisible = view != null && view.getGlobalVisibleRect(rect) && !rect.isEmpty
                                if (isVisible != true) {
                                    Logger.debug("checkExpose", "Item $i is not visible")
                                } else {
                                    // Each run reports every visible item again; nothing here
                                    // remembers which positions were already passed to
                                    // onItemSelected.
                                    viewHolder.onItemSelected(i)
                                }
                            }
                        }
                    }
                }
            }

            24 -> (this.target as LayoutWidget).refresh()
            25 -> (this.target as MediaWidget).update()
            26 -> (this.target as StateWidget).update()
            27 -> {
                ArrowPopupView.e1
                val popMenu = this.target as ArrowPopupView
                popMenu.a()
            }
            28 -> (this.target as PendingAction).perform()
            else -> {
                val controller = this.target as NormalStateController
                val query = controller.mQuery
                var itemsToProcess = controller.mResultItems
                val data = controller.mOriginalData
                val tracker = FinderShowRequestTracker.defaultType
                // page_show_type is 1 for an empty or null query and 2 otherwise.
                val type = if (TextUtils.isEmpty(query)) 1 else 2
                // No event is built or sent when mOriginalData is null.
                if (data != null) {
                    val checker = RangeFlagsChecker()
                    checker.flags = 0
                    checker.lowerBound = 0
                    checker.upperBound = 0
                    checker.position = 0
                    checker.offset = 0
                    // The result list and each container's elements are copied into
                    // CopyOnWriteArrayLists, so later changes to the controller's lists do not
                    // affect this pass.
                    itemsToProcess = CopyOnWriteArrayList(itemsToProcess)
                    if (itemsToProcess.isEmpty()) {
                        checker.position = 0
                        checker.upperBound = 0
                        checker.lowerBound = 0
                        checker.flags = 0
                    } else {
                        for (container in itemsToProcess) {
                            if (container != null) {
                                var elements = container.mElements
                                elements = CopyOnWriteArrayList(elements)
                                if (elements.isEmpty()) {
                                    continue
                                }
                                // A container of type 26 sets offset to the size of
                                // AutoSuggestCache.firstExtra's elements. This happens only when
                                // that cached container exists, and a later type-26 container
                                // overwrites the value.
                                if (container.mContainerType == 26) {
                                    val autoSuggestContainer = AutoSuggestCache.firstExtra
                                    if (autoSuggestContainer != null) {
                                        checker.offset = autoSuggestContainer.mElements.size
                                    }
                                }
                                // One checker is handed to every element's ActionConsumer across
                                // all containers. Empty and null containers are skipped before
                                // this point.
                                elements.forEach(
                                    ActionConsumer(checker, 0)
                                )
                            }
                        }
                    }

                    val event: SuggestionLoader = FinderShowRequestTracker()
                    val params = event.params as HashMap<String, Any>
                    params["page_show_type"] = type
                    // Unlike the two times below, the show time is reported as computed, with no
                    // range limit.
                    params["finder_show_time"] = data.updateTime - data.startTime
                    // Durations outside +/-1000000 are reported as -1
                    val requestTime = data.endTime - data.startTime
                    // The bounds are inclusive. A difference of 1000000 is kept, 1000001 becomes
                    // -1, and 800 stays 800.
                    params["finder_request_time"] = if (requestTime > 1000000L || requestTime < -1000000L) -1L else requestTime
                    val responseTime = data.updateTime - data.endTime
                    params["finder_response_time"] = if (responseTime <= 1000000L && responseTime >= -1000000L) responseTime else -1L
                    // Checker fields do not match the keys by name: lowerBound feeds uninstalled
                    // ads, flags installed ads, upperBound online items, position local items and
                    // offset auto-suggest items.
                    params["unInstalled_ad_show_number"] = checker.lowerBound
                    params["installed_ad_show_number"] = checker.flags
                    params["online_show_number"] = checker.upperBound
                    params["local_show_number"] = checker.position
                    params["auto_suggest_number"] = checker.offset
                    SuggestionLoader.updateOnMainThread(event, false, false, 3)
                }
            }
        }
    }

}
