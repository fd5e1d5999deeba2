/*
 * Runs one small job on the object in target, with the job picked by kind in run(); each branch
 * casts target to the type it needs, so a kind paired with the wrong target fails with
 * ClassCastException. Most branches act once, but kind 0 reposts itself on the view's handler
 * until all text is shown. Kind 1 posts another runnable on the next animation frame. Kind 8
 * drains a SequentialExecutor through workOnQueue, and kind 17 blocks while it binds a service.
 * Any kind without its own branch, such as 2 or 3, resets a SheetHolder's drag state to 0.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.tasks

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Handler
import android.os.IInterface
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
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
import androidx.lifecycle.LiveData
import androidx.viewpager2.adapter.FragmentStateAdapter
import anim.AnimatorPair
import app.finder.startup.AppContext
import cache.ActiveReferences
import com.bumptech.glide.RequestManager
import miuix.bottomsheet.BottomSheetBehavior.StateSettlingTracker
import com.google.android.gms.common.ConnectionResult
import com.google.common.util.concurrent.ListenableFuture
import com.google.gson.Gson
import com.mi.ai.search.business.answers.AlteFenInputController
import com.mi.ai.search.business.answers.TextSwitchAnimatorListener
import com.mi.ai.search.business.answers.view.TimedGradientMarkdownTypewriter
import logging.Logger
import events.EventSession
import executors.ScheduledRunnable
import executors.SequentialExecutor
import gmsapi.ApiConnection
import gmsapi.ConnectionRequest
import gmsapi.SignInCoordinator
import holders.ResourceHolder
import imageloading.BatchingQueue
import insets.InsetsHandler
import app.search.base.ResultListener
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
import java.lang.ref.ReferenceQueue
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
        // hasSetRunning makes the running state and run count change only on the first pass, not
        // once per task.
        var hasSetRunning = false
        var interrupted = false
        try {
            while (true) {
                val executor = target as SequentialExecutor
                val runnable = synchronized(executor.queue) {
                    if (!hasSetRunning) {
                        // A state of 4 means a drain is already active, because every drain sets 4
                        // and sets 1 again only when it leaves. Returning here keeps a second
                        // drain from running at the same time.
                        if (executor.workerRunningState == 4) {
                            return
                        }
                        executor.workerRunCount += 1L
                        executor.workerRunningState = 4
                        hasSetRunning = true
                    }
                    // The poll, the empty check and the reset to 1 all happen under the same queue
                    // lock, so the state change cannot be split from the emptiness check.
                    val next = executor.queue.poll()
                    if (next == null) {
                        executor.workerRunningState = 1
                        return
                    }
                    next
                }
                // Thread.interrupted() clears the flag, so each task starts without an interrupt
                // left by an earlier one. The OR keeps any interrupt seen so it can be restored
                // later.
                interrupted = interrupted or Thread.interrupted()
                try {
                    runnable.run()
                } catch (e: RuntimeException) {
                    // A RuntimeException is logged and the loop moves on to the next task. An
                    // Error leaves the loop and reaches the handler in kind 8.
                    Logger.error("SequentialExecutor", "Exception while executing runnable $runnable", e)
                }
            }
        } finally {
            // This puts back any interrupt that was cleared while tasks ran, so the caller's
            // thread still sees it.
            if (interrupted) {
                Thread.currentThread().interrupt()
            }
        }
    }

    override fun run() {
        when (kind) {
            0 -> {
                val view = target as TimedGradientMarkdownTypewriter
                // Does nothing until markdown text is set. When nothing is left to reveal, it
                // marks the view finished, shows the full text and enables interaction.
                if (view.markdownText == null) return
                val remaining = view.textLength - view.revealedCount
                if (remaining <= 0) {
                    view.finished = true
                    view.showFullText()
                    view.enableInteraction()
                    return
                }

                // For example, with textLength 10, revealedCount 7 and charsPerTick 5, the
                // increment is min(5, 3) = 3, so revealedCount becomes 10.
                val increment = min(view.charsPerTick, remaining)
                view.revealedCount += increment
                if (view.revealedCount > view.textLength) view.revealedCount = view.textLength

                val count = view.revealedCount
                if (count != view.lastRevealed) {
                    var endExclusive = count
                    // If the cut would fall just after a high surrogate, the end moves back one so
                    // half of a surrogate pair is never shown. For example, a count of 5 with a
                    // high surrogate at index 4 gives the slice 0..4.
                    if (endExclusive in 1..<view.textLength) {
                        if (Character.isHighSurrogate(view.markdownText!!.get(endExclusive - 1))) endExclusive--
                    }

                    val slice = view.markdownText!!.subSequence(0, endExclusive)
                    val sb = SpannableStringBuilder(slice)
                    val len = sb.length
                    // remove any old AlphaSpan
                    sb.getSpans(0, len, AlphaSpan::class.java).forEach { sb.removeSpan(it) }

                    // For example, with len 10 and fadeLength 4, gradientStart is 6 and
                    // gradientLength is 3. The alphas for indices 6 to 9 are then 255, 113, 28 and
                    // 0.
                    if (len > 0 && !view.finished) {
                        val gradientStart = max(0, len - view.fadeLength)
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
                    // setText is called only when the characters differ from the current text.
                    if (current == null || current.length != sb.length || current.toString() != sb.toString()) {
                        view.setText(sb, TextView.BufferType.SPANNABLE)
                    }

                    // lastRevealed stores revealedCount, not the surrogate-adjusted end. The next
                    // tick redraws only after the count moves again.
                    view.lastRevealed = view.revealedCount
                }

                if (view.revealedCount < view.textLength) {
                    // The view reposts this same runnable after revealDelayMs. Each post reveals
                    // one more step until the count reaches textLength.
                    view.typingHandler.postDelayed(this, view.revealDelayMs)
                } else {
                    view.finished = true
                    view.showFullText()
                    view.enableInteraction()
                }
            }
            1 -> {
                val settler = target as StateSettlingTracker
                // h is cleared before the check and set only after settler.i is posted. That way,
                // at most one post happens per run, and only while continueSettling() returns true
                // on G.
                settler.h = false
                val sheetBehavior = settler.j_2 as BottomSheetBehavior<*>
                val dragHelper = sheetBehavior.G
                if (dragHelper != null && dragHelper.continueSettling()) {
                    val contentView = sheetBehavior.P?.get()
                    if (contentView != null && !settler.h) {
                        contentView.postOnAnimation(settler.i as TaskRunnable)
                        settler.h = true
                    }
                } else if (sheetBehavior.E == 2) {
                    // When settling has stopped and E is 2, D(0) is called.
                    sheetBehavior.D(0)
                }
            }
            4 -> {
                val textView = target as TextView
                // Setting the current text again makes the TextView go through setText with the
                // same content.
                textView.text = textView.text
            }
            5 -> {
                val references = target as ActiveReferences
                // remove() blocks until a reference is enqueued, so this loop cleans up references
                // one by one for as long as the thread lives. An interrupt restores the flag and
                // ends the loop.
                while (true) {
                    try {
                        while (true) {
                            references.cleanupReference(
                                (references.referenceQueue as ReferenceQueue<*>).remove() as ResourceReference
                            )
                        }
                    } catch (e: InterruptedException) {
                        Thread.currentThread().interrupt()
                        return
                    }
                }
            }
            7 -> {
                val holder = target as ScheduledTaskHolder
                // getAndSet(null) lets only the first run that finds a task remove the callbacks.
                // Later runs see null and do nothing.
                if ((holder.future as ScheduledRunnable).task.getAndSet(null) != null) {
                    (holder.handler as Handler).removeCallbacks(holder.future)
                }
            }
            8 -> try {
                workOnQueue()
            } catch (e: Error) {
                // This sets the state back to 1 under the queue lock before rethrowing. Otherwise
                // it would stay at 4 and every later workOnQueue would return at once.
                synchronized((target as SequentialExecutor).queue) {
                    target.workerRunningState = 1
                }
                throw e
            }
            // Passing true lets the cancel interrupt the future's task if it is running.
            9 -> (target as ListenableFuture<*>).cancel(true)
            10 -> {
                val holder = target as ResourceHolder
                holder.primary = null
                holder.secondary = null
            }
            11 -> {
                val session = target as EventSession
                // The event is sent before the pending runnable is removed and the session is
                // released.
                session.sendEvent(36)
                session.handler.removeCallbacks(session.pendingRunnable)
                session.release()
            }
            13 -> {
                val animatorPair = target as AnimatorPair
                // Each animator is started only if it is not already running, so running this
                // again does not restart one that is in progress.
                if (!animatorPair.fadeIn.isRunning) {
                    animatorPair.fadeIn.start()
                }
                if (!animatorPair.fadeOut.isRunning) {
                    animatorPair.fadeOut.start()
                }
            }
            14 -> {
                val insetsHandler = target as InsetsHandler
                val rootInsets = insetsHandler.window.decorView.rootWindowInsets
                // rootWindowInsets is null while the decor view is not attached, and in that case
                // no insets are applied.
                if (rootInsets != null) {
                    insetsHandler.applyInsets(rootInsets)
                }
            }
            16 -> {
                val scrollView = target as ScrollRefreshView
                // The scroll state is set to 0 before onScrollIdle is called.
                scrollView.setScrollState(0)
                scrollView.onScrollIdle()
            }
            17 -> {
                val callback = target as AdInfoCallback
                // This blocks in awaitBinder, so it has to run off the main thread. The callback's
                // onFetched is called on every path that does not throw.
                val context = AppContext.getContext()
                var connection: AdServiceConnection?
                try {
                    connection = AdServiceConnection(0)
                    val intent = Intent("com.google.android.gms.ads.identifier.service.START")
                    intent.setPackage("com.google.android.gms")
                    // If the bind fails or throws SecurityException, connection is null and the
                    // callback is notified without an advertising id.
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
                        // A binder in the same process can return its own AdIdInterface. Any other
                        // binder is wrapped in a new AdIdInterface.
                        val service: IInterface? = if (binder == null) {
                            null
                        } else {
                            val local = binder.queryLocalInterface(
                                "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService"
                            )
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
                        // On failure, limitAdTracking falls back to the stored preference, and it
                        // defaults to true if nothing has been stored.
                        callback.limitAdTracking =
                            AdPrefsHolder.store.sharedPreferences.getBoolean("limit_ad_tracking_enabled", true)
                    } finally {
                        try {
                            // The service is unbound whether or not the query succeeded.
                            context.unbindService(connection)
                        } catch (e: IllegalArgumentException) {
                            // The service is no longer bound
                        }
                    }
                    // Only a non-empty id is copied to the callback and saved. The id and the
                    // tracking flag are written with two separate apply() calls.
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
                // Each batched entry is delivered to every container that has a listener. Entries
                // with an error call onErrorResponse; the others get the shared response and
                // onResponse(response, false).
                for (entry in batchingQueue.mBatchedResponses.values) {
                    for (response in entry.containers) {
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
                // The map is cleared and mRunnable set to null after delivery, so a later batch
                // starts empty.
                batchingQueue.mBatchedResponses.clear()
                batchingQueue.mRunnable = null
            }
            19 -> (target as NumberPicker).k1 = true
            22 -> (target as ApiConnection).onConnectionReady()
            23 -> {
                // The client is reached through the TargetCallback's own target, and the
                // disconnect reason names the client's class.
                val client = ((target as TargetCallback).target as ApiConnection).client
                client.disconnect(client.javaClass.name + " disconnecting because it was signed out.")
            }
            24 -> (target as SignInCoordinator).callback.reportSignInFailure(ConnectionResult(4, null, null))
            25 -> throw NullPointerException()
            28 -> {
                val controller = target as AlteFenInputController

                // Get the current suggestion
                val firstSuggestion = controller.suggestionHistory?.get(0)

                // Move the first suggestion to the end
                val rotated = controller.suggestionHistory?.removeAt(0)
                // For example, a history of [a, b, c] becomes [b, c, a], and firstSuggestion is a.
                if (rotated != null) {
                    controller.suggestionHistory?.add(rotated)
                }

                // The rotated list is saved as JSON under "ai_answer_sug".
                val updatedSuggestionsJson = Gson().toJson(controller.suggestionHistory)
                AnswerPrefs.instance.putString("ai_answer_sug", updatedSuggestionsJson)

                val hintTextView = controller.inputHintView
                hintTextView.visibility = View.VISIBLE
                val editText = controller.inputBox
                editText.setHint("")
                hintTextView.translationY = 0.0f

                // The hint is reset to translationY 0 and then slides up by the input box's height
                // over 300 ms, speeding up as it goes.
                val animator = ObjectAnimator.ofFloat(
                    hintTextView,
                    "translationY",
                    0f,
                    -editText.height.toFloat()
                )
                animator.duration = 300
                animator.interpolator = AccelerateInterpolator()
                // The listener receives the controller, the suggestion that was taken from the
                // front, and this runnable.
                animator.addListener(TextSwitchAnimatorListener(controller, firstSuggestion, this))
                animator.start()
            }
            else -> (target as SheetHolder).setDragState(0)
        }
    }
}
