/*
 * Holds many small deferred jobs in one Runnable. The job is chosen by an integer id, and the
 * stored object is cast to the type that job needs. Each branch works only on the object it is
 * given and on static holders such as CommonUtils and AdInfoUtils; the runnable itself keeps no
 * state between runs. Callers decide the thread by where they post it. The camera-binding and
 * preview-invalidation branches call Util.assertMainThread, so they must be posted to the main
 * thread.
 */
package app.dispatch

import android.content.IntentFilter
import android.os.Process
import android.os.Trace
import android.text.TextUtils
import android.util.Log
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.camera.lifecycle.AppCameraProvider
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import app.adinfo.AdInfoUtils
import app.camera.CameraOperation
import app.camera.CameraRepository
import app.dispatch2.GaidCallback
import app.camera.NonBlockingAnalyzer
import app.camera.PendingRelease
import app.camera.SessionBinding
import app.camera.retry.DeviceTask
import app.camera2.CameraDeviceController
import app.camera2.CameraStateCallback
import app.camera2.CaptureSession
import util.AppConfig
import app.finder.startup.AppContext
import app.quicksettings.QuickSettingsManager
import app.data.PreloadingList
import app.adapter.extras.AppHelper
import app.search7.SettingType
import app.finder.LoaderCallback
import app.finder.SearchLoader
import java.util.concurrent.Future
import app.config2.CommonUtils
import app.imagesearch.PinchZoomListener
import app.imagesearch.TouchDispatcher
import app.preview.PreviewHandle
import app.render.RenderLoop
import app.render.RenderSession
import app.render.RenderTargetMap
import app.render.host.RenderHost
import com.bumptech.glide.util.Util
import logging.Logger
import app.ui.DeferredCallback
import app.ui.SpringListController
import app.work.ScheduledWork
import com.mi.ai.search.business.imageSearch.ImageSearchCameraActivity
import com.mi.appfinder.ui.globalsearch.searchPage.WrapContentLinearLayoutManager
import kotlin.math.min

/**
 * Runs one of many small tasks chosen by id, and _id is cast to the type that id expects, so a
 * mismatched pair throws ClassCastException. Any id not listed, including negative ones, falls to
 * the else branch and is treated as a RenderLoop.
 */
class DispatchRunnable(val _id: Any?, val id: Int) : Runnable {
    override fun run() {
        when (id) {
            0 -> {
                // Clearing completer right after complete makes a second run on the same object
                // find null and do nothing, so the completer fires at most once.
                val pending = _id as PendingCompletion
                val completer = pending.completer
                if (completer != null) {
                    completer.complete(null)
                    pending.completer = null
                }
            }
            1 -> {
                // Lower values mean higher priority, so -3 ranks above the default 0. The priority
                // is not restored afterwards, so it stays on whatever thread ran this.
                Process.setThreadPriority(-3)
                (_id as Runnable).run()
            }
            2 -> {
                val analyzer = _id as NonBlockingAnalyzer
                // Under the analyzer's lock, postedImage is cleared and cachedImage is taken and
                // nulled before analyze, so repeated runs never analyze the same cached image
                // twice.
                synchronized(analyzer.lock) {
                    analyzer.postedImage = null
                    val cachedImage = analyzer.cachedImage
                    if (cachedImage != null) {
                        analyzer.cachedImage = null
                        analyzer.analyze(cachedImage)
                    }
                }
            }
            3 -> {
                (_id as CameraOperation).perform()
            }
            4 -> {//ImageSearchCameraActivity
                val activity = _id as ImageSearchCameraActivity
                // get() blocks until the provider future completes, and the cast assumes it yields
                // an AppCameraProvider.
                val cameraProvider = activity.cameraProviderFuture.get() as AppCameraProvider

                activity.bindCamera()
                activity.previewView.controller = activity.cameraController

                activity.scaleGestureDetector = ScaleGestureDetector(activity, PinchZoomListener(activity.cameraController))
                activity.previewView.setOnTouchListener(TouchDispatcher(activity, 0))

                val cameraSelector = activity.buildCameraSelector()
                val cameraState = cameraProvider.a
                // The selector throws IllegalArgumentException when no available camera matches it
                Trace.beginSection("CX:hasCamera")
                val hasCamera = try {
                    val registry = cameraState.cameraRegistry as CameraRepository
                    cameraSelector.select(registry.cameraStore.getAll())
                    true
                } catch (e: IllegalArgumentException) {
                    false
                } finally {
                    Trace.endSection()
                }
                // With no matching camera, none of the listeners, flash setup or preview
                // visibility below is applied.
                if (hasCamera) {
                    try {
                        cameraState.unbindAll()
                        activity.cameraController.setCameraSelector(activity.buildCameraSelector())
                        // Flash mode is set to 0 in both the view model and the controller before
                        // the observer is attached, so both start from the same value.
                        activity.getViewModel().flashMode.value = 0
                        activity.cameraController.setImageCaptureFlashMode(0)

                        activity.getViewModel().flashMode.observe(activity, activity.cameraCallback)

                        Util.assertMainThread()
                        Log.d("ImageSearchCameraActivity", "FlashMode:  + ${activity.cameraController.imageCapture.getFlashMode()}")

                        val cameraFlash: Button = activity.findViewById(R.id.cameraFlash)
                        val galleryButton: ImageView = activity.findViewById(R.id.gallary)

                        cameraFlash.setOnClickListener {
                            activity.cameraFlashLogic(it)
                        }

                        galleryButton.setOnClickListener {
                            activity.openGallery()
                        }

                        activity.previewView.visibility = View.VISIBLE
                    } catch (e: Exception) {
                        Log.e("ImageSearchCameraActivity", "startCamera: ${e.printStackTrace()}")
                    }
                }
            }
            6 -> {
                AppConfig.debugEnabled
                val context = AppContext.getContext()
                // Runs only while CommonUtils has no gaid, and a gaid already cached in AdInfoUtils
                // is used before any fetch.
                if (TextUtils.isEmpty(CommonUtils.gaid)) {
                    val gaid: String?
                    if (!TextUtils.isEmpty(AdInfoUtils.gaid)) {
                        gaid = AdInfoUtils.gaid
                    } else {
                        Logger.d("Utils", "initAdInfo : ")
                        try {
                            // getAdvertisingIdInfo blocks and throws when called on the main
                            // thread. Any failure is only logged, and AdInfoUtils.gaid keeps its
                            // old value, which may be null or empty.
                            AdInfoUtils.gaid = AdvertisingIdClient.getAdvertisingIdInfo(context).id
                        } catch (e: Exception) {
                            Logger.e("Utils", "adinfo init error:" + e.message, e)
                        }
                        gaid = AdInfoUtils.gaid
                    }
                    // CommonUtils.gaid is assigned even after a failed fetch. A null or empty
                    // value passes the isEmpty check again, so the next run retries the fetch.
                    CommonUtils.gaid = gaid
                    // setGaid runs only when a GaidCallback was passed. With a null _id, only the
                    // direct assignment above takes effect.
                    if ((_id as GaidCallback?) != null) {
                        CommonUtils.setGaid(gaid)
                    }
                    Logger.i("IDHelper", "Gaid init success! " + CommonUtils.gaid)
                } else {
                    Logger.i("IDHelper", "Gaid already initialized!" + CommonUtils.gaid)
                }
            }
            8 -> {
                // Both casts assume the binding's session is a CaptureSession. A null preview
                // skips the rest.
                val preview = ((_id as SessionBinding).session as CaptureSession).preview as PreviewHandle?
                if (preview != null) {
                    val state = preview.state
                    Util.assertMainThread()
                    // Invalidation only goes one way: a state that is already released or already
                    // invalidated is left unchanged.
                    if (!state.released && !state.invalidated) {
                        state.invalidated = true
                    }
                }
            }
            9 -> {
                val callback = _id as CameraStateCallback
                // In any state other than 4 or 5, this does nothing. A run that arrives after the
                // controller has moved to another state leaves the camera alone.
                if (callback.controller.state == 4 || callback.controller.state == 5) {
                    callback.controller.closeCamera(false)
                }
            }
            10 -> {
                val task = _id as DeviceTask
                // The reopen happens only while the target reports state 10. A target that is not
                // a CameraDeviceController throws ClassCastException here.
                if ((task.target as CameraDeviceController).state == 10) {
                    task.target.reopen()
                }
            }
            // Passing true lets cancel interrupt the worker thread if the task is already running.
            11 -> {
                (_id as Future<*>).cancel(true)
            }
            12 -> {
                (_id as SearchLoader).load()
            }
            13 -> {
                val search = (_id as LoaderCallback).loader
                // loading is cleared before the pending search runs, so that search sees the
                // loader as finished.
                search.loading = false
                Logger.d(
                    "AppFinder\uff1aNativeAppSearchImp",
                    "native load complete, pendingSearchTask is null is ${search.pendingSearch == null}, mCurrentQueryStr= ${search.query}"
                )
                val pendingSearchTask = search.pendingSearch
                if (pendingSearchTask != null) {
                    pendingSearchTask.run()
                    // pendingSearch is nulled only after run returns. A task that throws therefore
                    // stays queued for a later completion.
                    search.pendingSearch = null
                }
            }
            17 -> {
                // assertNotInLayoutOrScroll throws IllegalStateException while the RecyclerView is
                // computing layout or scrolling. Here the exception is only printed, so the result
                // shows up only in the log.
                try {
                    (_id as WrapContentLinearLayoutManager).assertNotInLayoutOrScroll(null)
                } catch (e: java.lang.IllegalStateException) {
                    e.printStackTrace()
                }
            }
            18 -> {
                // Touch every item once
                val list = _id as PreloadingList
                var index = 0
                // itemCount is read again on every pass. With 3 items this calls get(0), get(1)
                // and get(2), and items added during a get are visited too.
                while (index < list.itemCount) {
                    list.get(index)
                    index++
                }
            }
            19 -> {
                val monitor = _id as QuickSettingsManager
                // Each receiver is registered only when its service card is enabled. Wi-Fi
                // registers two receivers, one for adapter state changes and one for network state
                // changes. Another run registers them again.
                val wifiEnabled = AppHelper.isServiceCardEnabled(SettingType.WIFI)
                val context = monitor.context
                if (wifiEnabled) {
                    context.registerReceiver(monitor.wifiStateReceiver, IntentFilter("android.net.wifi.WIFI_STATE_CHANGED"))
                    context.registerReceiver(monitor.networkStateReceiver, IntentFilter("android.net.wifi.STATE_CHANGE"))
                }
                if (AppHelper.isServiceCardEnabled(SettingType.BLUETOOTH)) {
                    context.registerReceiver(monitor.bluetoothReceiver, IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"))
                }
            }
            21 -> {
                val controller = _id as SpringListController
                val first: Int = controller.listView.firstVisiblePosition
                // Counts the visible positions inclusively: first 5 and last 9 give count 5.
                val count = controller.listView.lastVisiblePosition - first + 1

                val adapterView: ViewGroup? = controller.listView
                var h: Int
                if (adapterView != null && count > 0) {
                    h = 0
                    var i = 0
                    // min caps the loop at the actual child count when fewer children exist than
                    // visible positions. Null children add nothing.
                    while (i < min(adapterView.childCount, count)) {
                        val view: View? = adapterView.getChildAt(i)
                        if (view != null) {
                            h += view.height
                        }
                        i++
                    }
                } else {
                    h = 0
                }
                // Requires exact equality. Three children of 200 in a 600-pixel list give true, so
                // spring-back is disabled; a total of 590 gives false, so it stays enabled.
                val eq = h == controller.listView.height
                // Spring-back stays on unless the visible children exactly fill the list height
                controller.springLayout.setSpringBackEnable(!(eq))
            }
            22 -> {
                (_id as miuix.appcompat.app.BaseAlertDialog).dismiss()
            }
            23 -> {
                val holder = _id as DeferredCallback
                // The holder is not cleared, so running this again delivers the same result a
                // second time.
                holder.listener.onResult(holder.result)
            }
            24 -> {
                (_id as RenderSession).close()
            }
            25 -> {
                val loop = _id as RenderLoop
                loop.closeRequested = true
                // closeRequested is set before process, so this pass of process already sees the
                // close request.
                loop.process()
            }
            26 -> {
                (_id as PendingRelease).release()
            }
            27 -> {
                (_id as ScheduledWork).execute()
            }
            28 -> {
                val targets = (_id as RenderHost).targets as RenderTargetMap?
                if (targets != null) {
                    // Each target in the map is released, but the map itself is not emptied, so a
                    // repeat run releases the same targets again.
                    for (target in targets.values) {
                        target.release()
                    }
                }
            }
            else -> {
                // Does the same steps as id 25. Every unmatched id ends up here, for example 5, 7,
                // 14 to 16 and 20.
                val renderer = _id as RenderLoop
                renderer.closeRequested = true
                renderer.process()
            }
        }
    }
}
