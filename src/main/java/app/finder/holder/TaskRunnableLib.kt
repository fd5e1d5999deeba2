/*
 * Runs one of several unrelated jobs chosen by kind, each reading its objects from target,
 * argument and payload and casting them to the types that kind expects. A wrong type in any slot
 * fails with a ClassCastException when the job runs, not when it is built. The secondary
 * constructors fix the kind and the slot order for the encoder error and encoder stop jobs. The
 * class keeps no state of its own; every branch works on state held by target, and several
 * branches deliver results only after checking that their receiver is still attached or active.
 */
package app.finder.holder

import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.params.MeteringRectangle
import android.util.ArrayMap
import android.util.Log
import android.util.Rational
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.x_2
import androidx.camera.video.internal.compat.quirk.StopCodecAfterSurfaceRemovalCrashMediaServerQuirk
import androidx.room.RoomSQLiteQuery
import androidx.work.impl.WorkDatabase
import startup.Bootstrap
import app.camera.api.CameraException
import app.camera.api.Params
import app.camera.api.SurfaceHolderWrapper
import app.camera.core.ResultCallback
import app.camera.core.ResultException
import app.camera.core.ResultListener
import app.camera.core.SurfaceCompleteListener
import app.camera.flash.ScreenFlashListener
import logging.Logger as CameraLog
import app.camera.view.SurfaceViewHolder
import app.camera2.CameraControlImpl
import app.camera2.Controller
import app.camera2.ExposureEvent
import app.camera2.FocusResultListener
import app.camera2.RequestHandle
import app.camera2.ScreenFlashTask
import app.camera2.Timeout
import app.camera2.ZoomImpl
import concurrent.callbacks.Completer
import app.concurrent.RequestListener
import app.encoder.CacheTask
import app.encoder.CodecEncoder
import app.encoder.Encoder
import app.encoder.EncoderCallback
import app.encoder.Holder
import app.encoder.Registry
import app.encoder.Task
import app.feed.FeedAdapter
import app.finder.callback.ItemResultCallback
import app.finder.model.ItemModel
import app.finder.results.ItemResultListener
import app.finder.results.SearchResultListener
import app.finder.results.ShortcutResultListener
import app.search8.SearchLaunchHandler
import app.floating.ActivityTransitionListener
import app.floating.FloatingAnimHelper
import app.forward.CompletionForwarder
import app.icons.ActivityIconKey
import app.search.ImageUtils
import app.jobs.Dispatcher
import app.dispatch5.ImageSession
import app.zennorex.PropertyBuffer
import app.finder5.AppLaunchResultHandler
import app.live.LiveConfig
import search.match.SearchMatch
import app.news.ChannelRefreshAction
import app.news.ExposureCheckTask
import app.news.NewsListFragment
import app.request.Monitor
import app.search.config2.SearchPrefs
import app.tasks.Listener
import app.tasks.PendingTask
import app.work.WorkCancellation
import app.workmanager.WorkManagerHandle
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.NewsDataResult
import com.zeus.gmc.sdk.mobileads.columbus.internal.c2cic2.KindSwitchRunnable
import io.branch.search.internal.f_2
import io.sentry.SentryLevel
import io.sentry.android.core.SentryAndroidOptions
import miuix.appcompat.app.EdgeToEdgeActivity
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * Library code run as TaskRunnable's kinds 0 to 8 and 10 to 20 (a finder
 * list presenter's query results, CameraX's video encoder, focus and metering, screen flash and
 * surface view, WorkManager's unique-work cancel, Retrofit call callbacks, a task continuation, a
 * request monitor, Sentry's guarded run, floating window animation), with the constructors only those
 * kinds use; nothing in the project creates those kinds. Kept here whole, left out of the build.
 */
class TaskRunnableLib(
    @JvmField val target: Any?,
    @JvmField val argument: Any?,
    @JvmField val payload: Any?,
    @JvmField val kind: Int
) : Runnable {

    /**
     * Fills target with the callback, argument with the message and payload with the cause, the
     * slots that kind 4 reads.
     */
    constructor(callback: EncoderCallback?, code: Int, message: String?, cause: Throwable?) : this(callback, message, cause, 4)
    /**
     * The order differs from the parameter list: onStopped goes to argument and buffers to
     * payload, matching how kind 5 reads them.
     */
    constructor(encoder: CodecEncoder?, buffers: ArrayList<*>?, onStopped: Runnable?) : this(encoder, onStopped, buffers, 5)

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // A kind with no branch, such as 9 or 21, falls through the when and does nothing.
        when (kind) {
            0 -> {
                // Results reach the listener only while the presenter is attached, so a query that
                // finishes after detach is dropped; a null listener also drops them.
                if ((target as ItemsQuery).presenter.isAttached) {
                    val callback: ItemResultCallback? = argument as ItemResultListener?
                    callback?.onResult(payload as ArrayList<*>?)
                }
            }

            // Same attach check as kind 0, for the shortcut results.
            1 -> {
                if ((target as ShortcutsQuery).presenter.isAttached) {
                    val callback = argument as ShortcutResultListener?
                    callback?.onResult(payload as List<*>?)
                }
            }

            // No attach check here: the click handler gets the context and model as given, either
            // of which may be null.
            2 -> {
                (target as ItemClickHandler).onItemClick(argument as Context?, payload as ItemModel?)
            }

            // Same attach check as kinds 0 and 1, for search results.
            3 -> {
                if ((target as SearchItemsQuery).presenter.isAttached) {
                    val callback = argument as SearchResultListener?
                    callback?.onResult(payload as List<*>?)
                }
            }

            // The message and the cause are wrapped together in one ResultException, so the
            // callback sees a single error object.
            4 -> {
                val message = argument as String?
                val cause = payload as Throwable?
                val error = ResultException(message, cause)
                (target as EncoderCallback).onEncodeError(error)
            }

            5 -> {
                val codecEncoder = target as CodecEncoder
                val buffers = payload as ArrayList<*>
                val onStopped = argument as Runnable
                // When the encoder's state is 8, the codec is left untouched, but onStopped still
                // runs and the state handling below still happens.
                if (codecEncoder.state != 8) {
                    if (!buffers.isEmpty()) {
                        CameraLog.logDebug(codecEncoder.tag, "encoded data and input buffers are returned")
                    }
                    // Flush or stop is picked only for an Encoder that is not released and only
                    // when the service locator has no instance of the quirk; any other case stops
                    // the codec.
                    if (codecEncoder.encoder is Encoder && !codecEncoder.released
                        && Bootstrap.serviceLocator.get(StopCodecAfterSurfaceRemovalCrashMediaServerQuirk::class.java) == null
                    ) {
                        // A pending stop wins over a flush. Either way, flushed is set to true,
                        // which later skips the restart.
                        if (codecEncoder.stopPending) {
                            CameraLog.logDebug(codecEncoder.tag, "mMediaCodec.stop()")
                            codecEncoder.codec.stop()
                        } else {
                            CameraLog.logDebug(codecEncoder.tag, "mMediaCodec.flush()")
                            codecEncoder.codec.flush()
                        }
                        codecEncoder.flushed = true
                    } else {
                        CameraLog.logDebug(codecEncoder.tag, "mMediaCodec.stop()")
                        codecEncoder.codec.stop()
                    }
                }
                // onStopped runs after the codec call and before the state is read again, so
                // whatever it does to the state decides the branch below.
                onStopped.run()
                val targetState = codecEncoder.state
                // State 7 releases the encoder; every other state goes back to state 1.
                if (targetState == 7) {
                    codecEncoder.release()
                } else {
                    // Restart happens only when neither a flush nor a stop marked the encoder
                    // flushed on this path.
                    if (!codecEncoder.flushed) {
                        codecEncoder.restart()
                    }
                    codecEncoder.setState(1)
                    // States 5 and 6 queue a kind 0 CacheTask stamped with the clock's time; state
                    // 6 also queues a kind 2 CacheTask after it, so the kind 0 task is always
                    // submitted first.
                    if (targetState == 5 || targetState == 6) {
                        val startTime = codecEncoder.clock.now()
                        codecEncoder.executor.execute(CacheTask(codecEncoder, startTime, 0))
                        if (targetState == 6) {
                            val pauseTime = codecEncoder.clock.now()
                            codecEncoder.executor.execute(CacheTask(codecEncoder, pauseTime, 2))
                        }
                    }
                }
            }

            6 -> {
                val registry = target as Registry
                val map = registry.map
                val callback = argument as ResultCallback
                val executor = payload as Executor
                // The callback is put in the map before the task is posted, so the registry
                // already holds it when the task runs; putting the same callback again replaces
                // its executor.
                map.put(callback, executor)
                val holder = registry.holder
                // The holder read from the registry is handed to the posted task on the callback's
                // own executor.
                executor.execute(KindSwitchRunnable(11, callback, holder))
            }

            7 -> {
                val executor = argument as Executor
                val completer = payload as EncoderCallback
                val codecEncoder = (target as Holder).codecEncoder
                // Nothing is posted when the encoder's state is 8.
                if (codecEncoder.state != 8) {
                    try {
                        executor.execute(Task(completer, 1))
                    } catch (e: RejectedExecutionException) {
                        CameraLog.logWarning(codecEncoder.tag, "Unable to post to the supplied executor.", e)
                    }
                }
            }

            8 -> {
                val surfaceCallback = (target as SurfaceViewHolder).surfaceCallback
                // Pending work is cancelled before the detached flag is read, whichever branch
                // follows.
                surfaceCallback.cancelPending()
                val detached = surfaceCallback.wasDetached
                val request = argument as SurfaceHolderWrapper
                // When the view was detached, the flag is cleared and the request is completed
                // with null after being told no surface will come.
                if (detached) {
                    surfaceCallback.wasDetached = false
                    request.willNotProvideSurface()
                    request.completer.set(null)
                } else {
                    // The new request, its listener and its resolution replace the previous ones,
                    // and surfaceProvided is reset so tryToComplete works from the new request.
                    surfaceCallback.request = request
                    surfaceCallback.completeListener = payload as SurfaceCompleteListener?
                    val targetSize = request.resolution
                    surfaceCallback.targetSize = targetSize
                    surfaceCallback.surfaceProvided = false
                    if (!surfaceCallback.tryToComplete()) {
                        CameraLog.logDebug("SurfaceViewImpl", "Wait for new Surface creation.")
                        // If no surface can be handed over yet, the surface holder is asked for
                        // the requested size, for example 1920 by 1080, and completion waits for
                        // the new surface.
                        surfaceCallback.owner.surfaceView.holder.setFixedSize(targetSize.width, targetSize.height)
                    }
                }
            }

            10 -> {
                val operation = argument as Runnable
                val properties = target as PropertyBuffer
                // Any Throwable, errors included, is caught, so the operation's failure never
                // leaves run.
                try {
                    operation.run()
                } catch (e: Throwable) {
                    // A failure is logged as a warning only when a label is given; with a null
                    // label it is swallowed with no trace.
                    val labelTransform = payload as String?
                    if (labelTransform != null) {
                        (properties.options as SentryAndroidOptions).logger.log(SentryLevel.WARNING, "Failed to execute " + labelTransform)
                    }
                }
            }

            11 -> {
                val dao = (target as WorkDatabase).m()
                // Selects the ids of workspec rows whose state is not 2, 3 or 5 and that workname
                // lists under the name bound at index 1 from argument.
                val stmt = RoomSQLiteQuery.a(1, "SELECT id FROM workspec WHERE state NOT IN (2, 3, 5) AND id IN (SELECT work_spec_id FROM workname WHERE name=?)")
                stmt.bindString(1, argument as String)
                val db = dao.database
                db.assertNotSuspendingTransaction()
                val cursor = db.query(stmt, null)
                // All ids are copied into a list before the cursor closes in finally, so the
                // cancel loop works on a snapshot, and closing happens even when reading throws.
                val result = try {
                    val ids = ArrayList<String>(cursor.count)
                    while (cursor.moveToNext()) {
                        ids.add(cursor.getString(0))
                    }
                    ids
                } finally {
                    cursor.close()
                    stmt.f()
                }
                // Each matching id is cancelled in turn; an empty result cancels nothing.
                for (workId in result) {
                    WorkCancellation.cancelWork(payload as WorkManagerHandle, workId)
                }
            }

            12 -> {
                val child = (argument as ViewGroup).getChildAt(0)
                // An empty group has no child at index 0, and then no animation starts.
                if (child != null) {
                    val animConfig = FloatingAnimHelper.createConfig(0)
                    val transitionListener = ActivityTransitionListener()
                    // Holding the activity through a WeakReference lets the listener finish
                    // without keeping the activity reachable.
                    transitionListener.activityRef = WeakReference(payload as EdgeToEdgeActivity?)
                    animConfig.addListeners(transitionListener)
                    FloatingAnimHelper.startAnim(child, animConfig)
                }
            }

            13 -> {
                val call = (target as ImageSession).call as retrofit2.k_2
                val canceled = call.h.q()
                val callback = argument as retrofit2.f_2
                // The boolean read from the call chooses the branch: when true, the callback's i
                // gets the call with an IOException "Canceled"; otherwise o gets the call with the
                // payload.
                if (canceled) {
                    callback.i(call, IOException("Canceled"))
                } else {
                    callback.o(call, payload as retrofit2.L_2?)
                }
            }

            // Passes the call and the payload throwable, possibly null, to the callback's i.
            14 -> {
                val call = (target as ImageSession).call as retrofit2.k_2
                (argument as retrofit2.f_2).i(call, payload as Throwable?)
            }

            15 -> {
                val dispatcher = target as Dispatcher
                val executor = argument as ExecutorService
                val listener = payload as Listener
                // A failure from the call, from the cast to PendingTask or from adding the
                // listener goes to the listener as an exception instead of being thrown.
                try {
                    (dispatcher.call() as PendingTask).addOnCompleteListener(executor, CompletionForwarder(listener, 2))
                } catch (e: Exception) {
                    // Catches Exception only; an Error still leaves run.
                    listener.setException(e)
                }
            }

            // The listener goes into the set and into the executor map under the same key; adding
            // it again keeps one copy in the set and replaces its executor.
            16 -> {
                val callbackRegistry = (target as CameraControlImpl).sessionCallbacks
                val callbacks = callbackRegistry.callbacks as HashSet<Any?>
                val resultListener = payload as ResultListener?
                callbacks.add(resultListener)
                (callbackRegistry.executors as ArrayMap<Any?, Any?>).put(resultListener, argument as Executor?)
            }

            17 -> {
                val flashTask = target as ScreenFlashTask
                CameraLog.logDebug("Camera2CapturePipeline", "ScreenFlashTask#preCapture: invoking applyScreenFlashUi")
                val currentTimeMillis = System.currentTimeMillis()
                // The deadline is three seconds from now: a clock of 1,000,000 ms gives 1,003,000
                // ms.
                val expirationTimeMillis = TimeUnit.SECONDS.toMillis(3L) + currentTimeMillis
                // The listener is read from the reference at run time, so a value set after the
                // task was built is the one used; a null value is passed on as null.
                val flashListener = (argument as AtomicReference<*>).get() as ScreenFlashListener?
                flashTask.screenFlash.applyUi(expirationTimeMillis, flashListener)
                (payload as Completer<*>).set(null)
            }

            18 -> {
                val controller = target as Controller
                val resultFuture = argument as Completer<*>
                val params = payload as Params
                // An inactive controller fails the future at once, and no region or listener is
                // touched.
                if (!controller.isActive) {
                    resultFuture.setException(CameraException("Camera is not active."))
                } else {
                    // When the controller has no aspect ratio, one is built from the crop region,
                    // for example a 4000 by 3000 region gives Rational(4000, 3000).
                    val cropRegion = (controller.control.zoomControl.zoomImpl as ZoomImpl).cropSensorRegion()
                    val aspectRatio = controller.aspectRatio ?: run {
                        val region = (controller.control.zoomControl.zoomImpl as ZoomImpl).cropSensorRegion()
                        Rational(region.width(), region.height())
                    }
                    // A camera that reports no region maximum gets 0 for that list.
                    val maxAfRegions = controller.control.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) as Int?
                    val afList = controller.toMeteringRectangles(params.afPoints as List<*>, maxAfRegions ?: 0, aspectRatio, cropRegion, 1) as List<MeteringRectangle>
                    val maxAeRegions = controller.control.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) as Int?
                    val aeList = controller.toMeteringRectangles(params.aePoints as List<*>, maxAeRegions ?: 0, aspectRatio, cropRegion, 2) as List<MeteringRectangle>
                    val maxAwbRegions = controller.control.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB) as Int?
                    val awbList = controller.toMeteringRectangles(params.awbPoints as List<*>, maxAwbRegions ?: 0, aspectRatio, cropRegion, 4) as List<MeteringRectangle>

                    // The future fails only when all three lists are empty; a single supported
                    // list is enough to go on.
                    if (afList.isEmpty() && aeList.isEmpty() && awbList.isEmpty()) {
                        resultFuture.setException(IllegalArgumentException("None of the specified AF/AE/AWB MeteringPoints is supported on this camera."))
                    } else {
                        val mCaptureResultListener = controller.resultListener
                        (controller.control.resultListeners.listeners as HashSet<Any?>).remove(mCaptureResultListener)
                        val mAutoFocusAndMeteringCompleter = controller.focusCompleter
                        // A request still in flight has its future failed before the new one
                        // replaces it, so each future gets exactly one outcome.
                        if (mAutoFocusAndMeteringCompleter != null) {
                            mAutoFocusAndMeteringCompleter.setException(CameraException("Cancelled by another startFocusAndMetering()"))
                            controller.focusCompleter = null
                        }
                        (controller.control.resultListeners.listeners as HashSet<Any?>).remove(null)
                        val mFocusTimeoutFuture = controller.autoCancelFuture
                        if (mFocusTimeoutFuture != null) {
                            mFocusTimeoutFuture.cancel(true)
                            controller.autoCancelFuture = null
                        }

                        // The new future is stored before the listener and the timeouts are set
                        // up, so they complete this request.
                        controller.focusCompleter = resultFuture
                        val afRects = afList.toTypedArray()
                        val aeRects = aeList.toTypedArray()
                        val awbRects = awbList.toTypedArray()

                        val mCaptureResultListener2 = controller.resultListener
                        val control = controller.control
                        (control.resultListeners.listeners as HashSet<Any?>).remove(mCaptureResultListener2)
                        val mFocusTimeoutFuture2 = controller.autoCancelFuture
                        if (mFocusTimeoutFuture2 != null) {
                            mFocusTimeoutFuture2.cancel(true)
                            controller.autoCancelFuture = null
                        }
                        // The previous five second timeout is cancelled before a new one is
                        // scheduled.
                        val mCancelHandlerFuture = controller.timeoutFuture
                        if (mCancelHandlerFuture != null) {
                            mCancelHandlerFuture.cancel(true)
                            controller.timeoutFuture = null
                        }

                        controller.afRects = afRects
                        controller.aeRects = aeRects
                        controller.awbRects = awbRects
                        val sessionId: Long
                        // Focus is triggered only when there are AF rectangles; without them AF
                        // counts as done and not successful, though a request id is still taken.
                        if (afRects.size > 0) {
                            controller.isFocusing = true
                            controller.isAfDone = false
                            controller.isAfSuccess = false
                            sessionId = control.nextRequestId()
                            controller.triggerAf(true)
                        } else {
                            controller.isFocusing = false
                            controller.isAfDone = true
                            controller.isAfSuccess = false
                            sessionId = control.nextRequestId()
                        }

                        controller.afState = 0
                        // The flag is true only when supportedAfMode returns 1 for an input of 1.
                        val afModeSupported = control.supportedAfMode(1) == 1
                        val focusResultListener = FocusResultListener(controller, afModeSupported, sessionId)
                        controller.resultListener = focusResultListener
                        control.addResultListener(focusResultListener)
                        // The sequence goes up by one, for example from 3 to 4, and both Timeout
                        // tasks below carry that same id.
                        val focusId = controller.focusSequence + 1L
                        controller.focusSequence = focusId
                        val timeoutTask = Timeout(controller, focusId, 1)
                        val scheduler = controller.scheduler
                        // Every request gets a five second Timeout of kind 1, scheduled on the
                        // controller's scheduler.
                        controller.timeoutFuture = scheduler.schedule(timeoutTask, 5000L, TimeUnit.MILLISECONDS)
                        val autoCancelDuration = params.autoCancelMillis
                        // The kind 2 Timeout is scheduled only for a positive duration; zero or a
                        // negative value schedules none.
                        if (autoCancelDuration > 0L) {
                            controller.autoCancelFuture = scheduler.schedule(Timeout(controller, focusId, 2), autoCancelDuration, TimeUnit.MILLISECONDS)
                        }
                    }
                }
            }

            19 -> {
                (target as f_2.b).a(argument as String?, payload as String?)
            }

            // The request and the monitor are logged before the listener is removed from the
            // monitor's list; only the first equal entry is removed, and an absent listener leaves
            // the list as it was.
            20 -> {
                val monitor = target as Monitor
                Log.d("RequestMonitor", "RequestListener " + (argument as RequestHandle?) + " done " + monitor)
                (monitor.listeners as MutableList<Any?>).remove(payload as RequestListener?)
            }

        }
    }
}
