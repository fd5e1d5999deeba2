@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.tasks

import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.IInterface
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.TextView
import adid.AdIdInterface
import adid.AdInfoCallback
import adid.AdPrefsHolder
import adid.AdServiceConnection
import common.AdLog
import adschedule.AdScheduler
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.LiveData
import androidx.viewpager2.adapter.FragmentStateAdapter
import anim.AnimatorPair
import app.finder.startup.AppContext
import androidx.core.widget.ListViewAutoScrollHelper as FlingScroller
import cache.ActiveReferences
import cache.CropCapture
import callbacks.TaskContinuation
import com.bumptech.glide.RequestManager
import miuix.bottomsheet.BottomSheetBehavior.StateSettlingTracker as o_2
import com.google.android.gms.common.ConnectionResult
import com.google.common.util.concurrent.N_2
import com.google.gson.Gson
import com.mi.ai.search.business.answers.AlteFenInputController
import com.mi.ai.search.business.answers.TextSwitchAnimatorListener
import com.mi.ai.search.business.answers.view.TimedGradientMarkdownTypewriter
import com.mi.ai.search.business.imageSearch.crop.cropview.CropImageView
import com.mi.ai.search.business.imageSearch.searchresult.ImageSearchResultActivity
import logging.Logger2
import cropping.CropImageTask
import cropping.UriTask
import app.dispatch.MultiTaskHandler
import events.EventSession
import executors.ScheduledRunnable
import executors.SequentialExecutor
import gmsapi.ApiConnection
import gmsapi.ConnectionRequest
import gmsapi.SignInCoordinator
import holders.ResourceHolder
import imageloading.BatchingQueue
import imagesearch.ImageSearchObserver
import insets.InsetsHandler
import app.search.base.ResultListener
import app.loading.LoadingDialog
import miuix.bottomsheet.BottomSheetBehavior
import miuix.pickerwidget.widget.NumberPicker
import overlay.OverlayManager
import prefs.AnswerPrefs
import refs.ResourceReference
import scheduling.ScheduledTaskHolder
import scrolling.ScrollRefreshView
import sheets.SheetHolder
import targets.TargetCallback
import tasklog.TaskLogger
import tasksource.PendingTaskSource
import okhttp3.internal.concurrent.TaskRunner as TaskDispatcher
import java.io.ByteArrayOutputStream
import java.lang.ref.ReferenceQueue
import java.util.Date
import java.util.concurrent.RejectedExecutionException
import java.util.logging.Level
import kotlin.math.max
import kotlin.math.min

/**
 * Runnable whose work is selected by [kind]; [target] is the object the work is done on.
 */
class TaskRunnable(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {

    constructor(request: ConnectionRequest, listener: ResultListener) : this(listener, 25)

    /** Drains the queue of a [SequentialExecutor] on the current thread. */
    fun workOnQueue() {
        // hasSetRunning makes the running-state check and the run count happen once per drain, not
        // once per polled runnable.
        var hasSetRunning = false
        var interrupted = false
        try {
            while (true) {
                val executor = target as SequentialExecutor
                val runnable = synchronized(executor.queue) {
                    if (!hasSetRunning) {
                        // State 4 means another worker is already draining this queue, so this
                        // call leaves without touching it.
                        if (executor.workerRunningState == 4) {
                            return
                        }
                        executor.workerRunCount += 1L
                        executor.workerRunningState = 4
                        hasSetRunning = true
                    }
                    val next = executor.queue.poll() as Runnable?
                    if (next == null) {
                        // The idle state is written under the queue lock in the same step that
                        // finds the queue empty. A submitter that sees state 1 then knows no drain
                        // is in progress.
                        executor.workerRunningState = 1
                        return
                    }
                    next
                }
                // Thread.interrupted() clears the flag so each runnable starts with clean
                // interrupt status. The accumulated flag is restored in the finally block.
                interrupted = interrupted or Thread.interrupted()
                try {
                    runnable.run()
                } catch (e: RuntimeException) {
                    Logger2.error("SequentialExecutor", "Exception while executing runnable $runnable", e)
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt()
            }
        }
    }

    /**
     * The type of target must match kind, or the cast in that branch throws ClassCastException.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val view = target as TimedGradientMarkdownTypewriter
                if (view.markdownText == null) return
                val remaining = view.textLength - view.revealedCount
                if (remaining <= 0) {
                    view.finished = true
                    view.showFullText()
                    view.enableInteraction()
                    return
                }

                val increment = min(view.charsPerTick, remaining)
                view.revealedCount += increment
                if (view.revealedCount > view.textLength) view.revealedCount = view.textLength

                val count = view.revealedCount
                // Rebuilding is skipped when the revealed count has not moved since the last tick.
                if (count != view.lastRevealed) {
                    var endExclusive = count
                    // Stepping back one character when the last revealed char is a high surrogate
                    // keeps a surrogate pair whole, so an emoji is never cut in half. A count of 0
                    // or the full length needs no check.
                    if (endExclusive in 1..<view.textLength) {
                        if (Character.isHighSurrogate(view.markdownText!!.get(endExclusive - 1))) endExclusive--
                    }

                    val slice = view.markdownText!!.subSequence(0, endExclusive)
                    val sb = SpannableStringBuilder(slice)
                    val len = sb.length
                    // remove any old AlphaSpan
                    sb.getSpans(0, len, AlphaSpan::class.java).forEach { sb.removeSpan(it) }

                    if (len > 0 && !view.finished) {
                        // The last gradientWidth characters fade in. With len 10 and gradientWidth
                        // 4, gradientStart is 6 and gradientLength 3, giving alphas 255, 113, 28
                        // and 0 for indices 6 to 9.
                        val gradientStart = max(0, len - view.fadeLength)
                        // The floor of 1 avoids dividing by zero when the gradient covers a single
                        // character, as when len is 1.
                        val gradientLength = (len - 1 - gradientStart).coerceAtLeast(1)
                        var i = gradientStart
                        while (i < len) {
                            // t falls from 1 at the oldest gradient character to 0 at the newest
                            val t = (len - 1 - i).toFloat() / gradientLength.toFloat()
                            // Squaring t eases the gradient
                            val alpha = (255 * t * t).toInt().coerceIn(0, 255)
                            sb.setSpan(AlphaSpan(alpha), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            i++
                        }
                    }

                    val current = view.text
                    // Only the plain text is compared, so a tick that changes spans but not
                    // characters does not call setText.
                    if (current == null || current.length != sb.length || current.toString() != sb.toString()) {
                        view.setText(sb, TextView.BufferType.SPANNABLE)
                    }

                    view.lastRevealed = view.revealedCount
                }

                // The same runnable re-posts itself until the whole text is revealed, then
                // finishes exactly as the early-exit branch does.
                if (view.revealedCount < view.textLength) {
                    view.typingHandler.postDelayed(this, view.revealDelayMs)
                } else {
                    view.finished = true
                    view.showFullText()
                    view.enableInteraction()
                }
            }
            1 -> {
                val settler = target as o_2
                // h is cleared before the check below so this runnable can post itself again while
                // settling continues.
                settler.h = false
                val sheetBehavior = settler.j_2 as BottomSheetBehavior<*>
                val dragHelper = sheetBehavior.G
                if (dragHelper != null && dragHelper.continueSettling()) {
                    val viewRef = sheetBehavior.P
                    if (viewRef != null && viewRef.get() != null && !settler.h) {
                        val contentView = sheetBehavior.P.get() as View
                        contentView.postOnAnimation(settler.i as TaskRunnable)
                        settler.h = true
                    }
                } else if (sheetBehavior.E == 2) {
                    sheetBehavior.D(0)
                }
            }
            2 -> {
                val task = target as UriTask
                val capture = task.capture as CropCapture
                val activity = capture.activity as ImageSearchResultActivity
                val searchUri = task.uri as Uri
                // Show cropped image to user
                activity.showCropImage(searchUri)

                // Process image byte array for search
                val bitmap = capture.bitmap as Bitmap?
                val byteArray = try {
                    ByteArrayOutputStream().use { outputStream ->
                        bitmap!!.compress(Bitmap.CompressFormat.JPEG, 95, outputStream)
                        outputStream.toByteArray()
                    }
                } catch (e: Exception) {
                    Logger2.error("ImageSearchResultActivity", "Failed to convert bitmap to byte array", e)
                    ByteArray(0)
                }

                // Initialize search observer if needed
                if (activity.mImageSearchObserver == null) {
                    activity.mImageSearchObserver = ImageSearchObserver(activity.mSearchType, activity)
                }

                // Observe search results and trigger search
                val liveData = activity.queryViewModel.liveData
                liveData.observe(activity, activity.mImageSearchObserver!!)
                activity.queryViewModel.submitImage(activity.mSearchType, searchUri, byteArray)
            }
            3 -> {
                Log.i("CropImageView", "\u81ea\u52a8\u88c1\u526a\u5f00\u59cb")
                val cropView = target as CropImageView
                val activity = cropView.searchActivity
                // Auto-crop runs only while the activity is resumed and the user has not skipped
                // it.
                if (activity != null && !cropView.autoCropSkipped &&
                    (activity.lifecycle as LifecycleRegistry).currentState == Lifecycle.State.RESUMED
                ) {
                    if (activity.mSearchType == 3) {
                        activity.mSearchType = 1
                        activity.mSearchQuestion.setTextColor(activity.getColor(2131100246))
                        activity.mSearchQuestion.text = activity.getString(2131951777)
                        activity.mQuestionResultView.visibility = View.GONE
                    }
                    // The loading dialog is created once and reused on later auto-crop runs.
                    if (activity.mLoadingDialog == null) {
                        val message = activity.getString(2131951776)
                        activity.mLoadingDialog = LoadingDialog(activity, message, activity)
                    }
                    activity.mLoadingDialog?.show()
                    val cropImageView = activity.mCropView
                    val imageUri = activity.mImageUri
                    val callback = TargetCallback(activity, 5)
                    // Load state and progress are reset before the crop task is queued. A rejected
                    // submission is only printed.
                    cropImageView.loadState = 0
                    cropImageView.loadProgress = 0
                    try {
                        cropImageView.mExecutor.submit(CropImageTask(cropImageView, imageUri, callback, 0))
                    } catch (e: RejectedExecutionException) {
                        e.printStackTrace()
                    }
                }
            }
            4 -> {
                val textView = target as TextView
                // Assigning the current text back makes the TextView lay out and redraw it again.
                textView.text = textView.text
            }
            5 -> {
                val references = target as ActiveReferences
                while (true) {
                    try {
                        while (true) {
                            references.cleanupReference(
                                (references.referenceQueue as ReferenceQueue<*>).remove() as ResourceReference
                            )
                        }
                    } catch (e: InterruptedException) {
                        Thread.currentThread().interrupt()
                    }
                }
            }
            6 -> while (true) {
                val dispatcher = target as TaskDispatcher
                // A null task ends this worker thread. A non-null task is run outside the
                // dispatcher lock.
                val task = synchronized(dispatcher) {
                    dispatcher.awaitTaskToRun()
                } ?: return
                val queue = task.queue!!
                val loggable = TaskDispatcher.logger.isLoggable(Level.FINE)
                // Timing is taken only when FINE logging is on. The -1 placeholder is never read
                // because every use is guarded by loggable.
                val startNs: Long
                if (loggable) {
                    startNs = System.nanoTime()
                    TaskLogger.log(task, queue, "starting")
                } else {
                    startNs = -1L
                }
                try {
                    dispatcher.runTask(task)
                } catch (e: Throwable) {
                    try {
                        // Hand the loop to another thread before propagating the failure
                        dispatcher.backend.execute(this)
                        // The rethrow sits inside try so the finally block logs the failed run
                        // before the Throwable leaves.
                        throw e
                    } finally {
                        if (loggable) {
                            TaskLogger.log(
                                task, queue,
                                "failed a run in " + TaskLogger.formatDuration(System.nanoTime() - startNs)
                            )
                        }
                    }
                }
                if (loggable) {
                    TaskLogger.log(
                        task, queue,
                        "finished run in " + TaskLogger.formatDuration(System.nanoTime() - startNs)
                    )
                }
            }
            7 -> {
                val holder = target as ScheduledTaskHolder
                // getAndSet(null) lets only the first caller that finds the task still present
                // remove the posted callback. Later calls do nothing.
                if ((holder.future as ScheduledRunnable).task.getAndSet(null) != null) {
                    (holder.handler as Handler).removeCallbacks(holder.future as ScheduledRunnable)
                }
            }
            8 -> try {
                workOnQueue()
            } catch (e: Error) {
                // An Error escapes workOnQueue without resetting the state. Setting it back to 1
                // lets a later submission start a fresh worker before the Error is rethrown.
                synchronized((target as SequentialExecutor).queue) {
                    target.workerRunningState = 1
                }
                throw e
            }
            // cancel(true) may interrupt the future's thread if it is running.
            9 -> (target as N_2<*>).cancel(true)
            10 -> {
                val holder = target as ResourceHolder
                holder.primary = null
                holder.secondary = null
            }
            11 -> {
                val session = target as EventSession
                session.sendEvent(36)
                // The pending runnable is removed before release so it cannot fire on a released
                // session.
                session.handler.removeCallbacks(session.pendingRunnable)
                session.release()
            }
            12 -> {
                val settlingTracker = target as OverlayManager
                // The posted flag is cleared first so continueSettlingToState can post again while
                // the drag helper is still settling.
                settlingTracker.isSettlingPosted = false
                val sheetBehavior =
                    settlingTracker.behavior as com.google.android.material.bottomsheet.BottomSheetBehavior<*>
                val dragHelper = sheetBehavior.viewDragHelper
                if (dragHelper != null && dragHelper.continueSettling(true)) {
                    settlingTracker.continueSettlingToState(settlingTracker.targetState)
                } else if (sheetBehavior.state == 2) {
                    sheetBehavior.setStateInternal(settlingTracker.targetState)
                }
            }
            13 -> {
                val animatorPair = target as AnimatorPair
                // Each animator is started only if it is not already running, so re-posting this
                // runnable does not restart them.
                if (!animatorPair.fadeIn.isRunning) {
                    animatorPair.fadeIn.start()
                }
                if (!animatorPair.fadeOut.isRunning) {
                    animatorPair.fadeOut.start()
                }
            }
            14 -> {
                val insetsHandler = target as InsetsHandler
                // rootWindowInsets is null while the decor view is not attached, and then nothing
                // is applied.
                val rootInsets = insetsHandler.window.decorView.rootWindowInsets
                if (rootInsets != null) {
                    insetsHandler.applyInsets(rootInsets)
                }
            }
            15 -> {
                val scheduler = target as AdScheduler
                // Work is attempted only when shouldRun allows it. Before nextAllowed, the next
                // run is rescheduled instead.
                if (scheduler.shouldRun()) {
                    val schedule = scheduler.scheduleStore.load()
                    val currentTime = System.currentTimeMillis()
                    val current = Date(currentTime)
                    if (current.before(schedule.nextAllowed)) {
                        scheduler.scheduleNext()
                    } else {
                        val source = scheduler.source as PendingTaskSource
                        val primary = source.primary()
                        val fallback = source.fallback()
                        val combined = Logger2.zip(primary, fallback)
                        val resolved = TaskContinuation(scheduler, primary, fallback, 10)
                        val executor = scheduler.executor
                        val resolvedTask = combined.withFallback(executor, resolved)
                        Logger2.whenComplete(resolvedTask).onFinish(
                            executor,
                            MultiTaskHandler(
                                16,
                                scheduler,
                                resolvedTask
                            )
                        )
                    }
                }
            }
            16 -> {
                val scrollView = target as ScrollRefreshView
                scrollView.setScrollState(0)
                scrollView.onScrollIdle()
            }
            17 -> {
                val callback = target as AdInfoCallback
                val context = AppContext.getContext()
                var connection: AdServiceConnection?
                try {
                    connection = AdServiceConnection(0)
                    val intent = Intent("com.google.android.gms.ads.identifier.service.START")
                    intent.setPackage("com.google.android.gms")
                    // bindService returning false means no connection was made, so the callback is
                    // fired without an advertising id.
                    if (!context.bindService(intent, connection, 1)) {
                        connection = null
                    }
                } catch (e: SecurityException) {
                    AdLog.error("AdvertisingIdHelper", "connection:", e)
                    connection = null
                }
                if (connection == null) {
                    AdInfoCallback.onFetched(callback)
                } else {
                    var advertisingId: String? = null
                    var limitTracking = false
                    try {
                        val binder = connection.awaitBinder()
                        val service: IInterface? = if (binder == null) {
                            null
                        } else {
                            val local = binder.queryLocalInterface(
                                "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService"
                            )
                            // queryLocalInterface returns the in-process implementation when there
                            // is one. Otherwise the raw binder is wrapped.
                            if (local == null || local !is AdIdInterface) {
                                AdIdInterface().also { it.binder = binder }
                            } else {
                                local
                            }
                        }
                        val adIdService = service as AdIdInterface
                        advertisingId = adIdService.getId()
                        limitTracking = adIdService.isLimitAdTrackingEnabled()
                        AdLog.info("AdvertisingIdHelper", "initAdvertising track: $limitTracking gaid: $advertisingId")
                    } catch (e: Exception) {
                        AdLog.error("AdvertisingIdHelper", "asyncGetGAId:", e)
                        // When the lookup fails, the stored limit-ad-tracking preference is used,
                        // defaulting to true.
                        callback.limitAdTracking =
                            AdPrefsHolder.store.sharedPreferences.getBoolean("limit_ad_tracking_enabled", true)
                    } finally {
                        try {
                            context.unbindService(connection)
                        } catch (e: IllegalArgumentException) {
                            // The service is no longer bound
                        }
                    }
                    // Preferences and callback fields are updated only for a non-empty id.
                    // onFetched is called on every path.
                    if (!TextUtils.isEmpty(advertisingId)) {
                        callback.advertisingId = advertisingId
                        callback.limitAdTracking = limitTracking
                        val store = AdPrefsHolder.store
                        val editor = store.sharedPreferences.edit()
                        editor.putString("google_advertising_id", advertisingId)
                        editor.apply()
                        val limitAdTracking = callback.limitAdTracking
                        val editor2 = store.sharedPreferences.edit()
                        editor2.putBoolean("limit_ad_tracking_enabled", limitAdTracking)
                        editor2.apply()
                    }
                    AdInfoCallback.onFetched(callback)
                }
            }
            18 -> {
                val batchingQueue = target as BatchingQueue
                for (entry in batchingQueue.mBatchedResponses.values) {
                    for (response in entry.containers) {
                        // Responses without a listener are skipped. Each one gets either the batch
                        // response or the batch error.
                        val listener = response.listener ?: continue
                        val error = entry.error
                        if (error == null) {
                            response.response = entry.response
                            listener.onResponse(response, false)
                            continue
                        }
                        listener.onErrorResponse(error)
                    }
                }
                // Clearing the map and the runnable reference lets the next batched response
                // schedule a new delivery.
                batchingQueue.mBatchedResponses.clear()
                batchingQueue.mRunnable = null
            }
            19 -> (target as NumberPicker).k1 = true
            20 -> {
                val liveData = target as LiveData<Any?>
                // The pending value is swapped for NOT_SET under the data lock, so a postValue
                // that arrives afterwards schedules a new dispatch. setValue runs outside the
                // lock.
                val pending = synchronized(liveData.mDataLock) {
                    val data = liveData.mPendingData
                    liveData.mPendingData = LiveData.NOT_SET
                    data
                }
                liveData.setValue(pending)
            }
            21 -> {
                val adapter = target as FragmentStateAdapter
                // The grace period ends before gcFragments runs.
                adapter.mIsInGracePeriod = false
                adapter.gcFragments()
            }
            22 -> (target as ApiConnection).onConnectionReady()
            23 -> {
                val client = ((target as TargetCallback).target as ApiConnection).client
                client.disconnect(client.javaClass.name + " disconnecting because it was signed out.")
            }
            24 -> (target as SignInCoordinator).callback.reportSignInFailure(ConnectionResult(4, null, null))
            25 -> throw NullPointerException()
            26 -> {
                val helper = target as FlingScroller
                if (helper.mAnimating) {
                    val scroller = helper.mScroller
                    if (helper.mNeedsReset) {
                        helper.mNeedsReset = false
                        val now = AnimationUtils.currentAnimationTimeMillis()
                        scroller.mStartTime = now
                        scroller.mStopTime = -1L
                        scroller.mDeltaTime = now
                        scroller.mStopValue = 0.5f
                    }
                    // Animation stops once the ramp-down after stopTime has passed, or as soon as
                    // shouldAnimate reports false. A stopTime of -1 set on reset means the first
                    // clause never ends it.
                    if (scroller.mStopTime > 0L &&
                        AnimationUtils.currentAnimationTimeMillis() > scroller.mStopTime + scroller.mEffectiveRampDown ||
                        !helper.shouldAnimate()
                    ) {
                        helper.mAnimating = false
                    } else {
                        val targetView = helper.mTarget
                        if (helper.mNeedsCancel) {
                            helper.mNeedsCancel = false
                            val uptime = SystemClock.uptimeMillis()
                            // Action 3 is MotionEvent.ACTION_CANCEL. It is sent once so the target
                            // view drops any touch gesture it was tracking before scrolling is
                            // driven from here.
                            val event = MotionEvent.obtain(uptime, uptime, 3, 0.0f, 0.0f, 0)
                            targetView.onTouchEvent(event)
                            event.recycle()
                        }
                        // A deltaTime of zero means the reset branch above never ran, so there is
                        // no previous timestamp to measure elapsed time from.
                        if (scroller.mDeltaTime == 0L) {
                            throw RuntimeException("Cannot compute scroll delta before calling start()")
                        }
                        val currentTime = AnimationUtils.currentAnimationTimeMillis()
                        val value = scroller.getValueAt(currentTime)
                        val elapsed = currentTime - scroller.mDeltaTime
                        scroller.mDeltaTime = currentTime
                        // value * 4 - 4 * value^2 equals 4v(1 - v). It is 0 at v = 0 and v = 1 and
                        // peaks at 1 when v = 0.5. With 16 ms elapsed and v = 0.25 the factor is
                        // 0.75, so delta is 12 * targetVelocityY, truncated toward zero.
                        val delta = (elapsed * (value * 4.0f + -4.0f * value * value) * scroller.mTargetVelocityY).toInt()
                        helper.scrollTargetBy(0, delta)
                        targetView.postOnAnimation(this)
                    }
                }
            }
            27 -> {
                val requestManager = target as RequestManager
                requestManager.lifecycle.addListener(requestManager)
            }
            28 -> {
                val controller = target as AlteFenInputController

                // Get the current suggestion
                val firstSuggestion = controller.suggestionHistory?.get(0)

                // Move the first suggestion to the end
                val rotated = controller.suggestionHistory?.removeAt(0)
                if (rotated != null) {
                    controller.suggestionHistory?.add(rotated)
                }

                // The rotated order is persisted, so the next launch starts from the following
                // suggestion.
                val updatedSuggestionsJson = Gson().toJson(controller.suggestionHistory)
                AnswerPrefs.instance.putString("ai_answer_sug", updatedSuggestionsJson)

                val hintTextView = controller.inputHintView
                hintTextView.visibility = View.VISIBLE
                val editText = controller.inputBox
                editText.setHint("")
                hintTextView.translationY = 0.0f

                // The hint slides up by the input box height over 300 ms. The listener handles the
                // text switch when it ends.
                val animator = ObjectAnimator.ofFloat(
                    hintTextView,
                    "translationY",
                    0f,
                    -editText.height.toFloat()
                )
                animator.duration = 300
                animator.interpolator = AccelerateInterpolator()
                animator.addListener(TextSwitchAnimatorListener(controller, firstSuggestion, this))
                animator.start()
            }
            else -> (target as SheetHolder).setDragState(0)
        }
    }
}
