/*
 * Runs one of many unrelated small jobs, chosen by the integer kind fixed at construction, against
 * the object held in target. run() switches on kind, casts target to the type that branch expects
 * and does the job: menu rebuilds, scroll and animation steps, soft-keyboard requests, measurement
 * and upload startup, class preloading and similar. Several branches repost this same instance
 * with postOnAnimation or postDelayed, so one object drives a per-frame or timed loop until a
 * branch condition stops it. Kind 17 instead turns the calling thread into a worker that drains a
 * SingleThreadNamedTaskExecutor queue through processQueue. Any kind outside 0 to 28 falls to the
 * soft-input retry branch.
 */
package app.dispatch4

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.os.SystemClock
import android.util.Log
import android.view.Menu
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import app.actionmenu.ActionMenu
import app.calls.CallQueue
import app.animation2.AnimatorCallback
import app.appset.AppSetIdClient
import app.calls.ClientCall
import app.calls.PendingCall
import app.cards.CardBinderHolder
import app.delegate.CardBinder
import app.dialog4.DialogConfigListener
import app.dispatch5.SearchResultCallback
import app.ai.NamedRunnable
import app.executor.SingleThreadNamedTaskExecutor
import app.flags.AppMeasurement
import app.flags.BackgroundTransition
import app.flags.ContactSink
import app.flags.MeasurementFlags
import app.flags.MeasurementHost
import app.flags.MeasurementStore
import app.flags.MeasurementTask
import app.flags.NetworkMonitor
import app.flags.OutlineProvider
import app.flags.ResponseSink
import app.flags.SearchContext
import app.flags.UploadHandler
import app.flags.UploadScheduler
import app.hermes.ActionBarSupport
import app.menu.PanelMenuHost
import app.ime.InputMethodHelper
import app.init.StartupOptions
import app.input.SoftInputRequester
import app.listeners.CompletionListener
import app.listeners.ListenerSlot
import logging.Logger
import app.menu.PanelMenu
import app.overlay.AnimationUpdateListener
import app.paging.LimitTracker
import com.bumptech.glide.util.Preconditions
import app.popup.PopupHelper
import app.scheduler.ScheduledJob
import app.scroll.ScrollRunner
import app.search.ui.UiController
import app.settings.AutoSuggestCache
import app.views.DelayedStateView
import app.web.WebViewHolder
import app.widget.TextBlockHolder
import app.widget.TextBlockView
import com.mi.appfinder.ui.globalsearch.SearchContainerView
import com.mi.appfinder.ui.globalsearch.view.BannerView
import kotlin.jvm.internal.Ref.FloatRef
import miuix.appcompat.app.EdgeToEdgeActivity
import miuix.appcompat.app.ActionBarDelegate
import miuix.appcompat.internal.app.widget.ActionBarContainer
import miuix.appcompat.internal.app.widget.ActionBarOverlayLayout
import miuix.appcompat.internal.app.widget.ActionBarView
import miuix.appcompat.internal.app.widget.SearchActionModeView
import miuix.preference.DropDownPreference
import miuix.springback.view.SpringBackLayout
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import java.util.ArrayDeque
import java.util.concurrent.LinkedBlockingQueue

/**
 * kind is read-only and picks the branch in run(); target must match the cast that branch makes,
 * otherwise run() throws ClassCastException. target is a var, so it can be set after construction.
 */
class DispatchTask private constructor(val kind: Int, var target: Any?) : Runnable {

    /**
     * Creates a task with no target yet; target must be assigned before run() reaches a branch
     * that casts it.
     */
    constructor(kind: Int) : this(kind, null)

    /**
     * Takes the target first and the kind second, the reverse of the primary constructor's order.
     */
    constructor(target: Any?, kind: Int) : this(kind, target)

    /**
     * Always kind 7, holding the holder's WebView, so running it destroys that WebView.
     */
    constructor(c: WebViewHolder) : this(7, c.webView)

    /**
     * Always kind 20, so running it makes the provider's sink process pending work; the Boolean is
     * not stored.
     */
    constructor(target: OutlineProvider, z: Boolean) : this(20, target)

    /**
     * Always kind 22, the branch that builds and starts the sink's upload components; the
     * StartupOptions value is not stored.
     */
    constructor(target: ResponseSink, e: StartupOptions) : this(22, target)

    /**
     * Every branch runs on whatever thread posts or calls this task; branches that repost
     * themselves keep running until their own stop condition is met.
     */
    override fun run() {
        when (kind) {
            0 -> ContactHashes.update((target as DelayedHideStateHandler).target, true)
            1 -> PopupHelper.update(target as PopupHelper)
            2 -> (target as DropDownPreference).i1.notifyDataSetChanged()
            3 -> ((target as CardBinderHolder).binder as CardBinder).refresh()
            4 -> {
                val prefs = target as PanelMenuHost
                val callback = prefs.windowCallback
                val menu: Menu = prefs.obtainMenu()
                val builder: PanelMenu? = menu as? PanelMenu
                // Updates on the menu are suspended only when it is a PanelMenu, so the clear and
                // repopulate below are handled as one change.
                builder?.suspendUpdates()
                try {
                    menu.clear()
                    // onPreparePanel is called only when onCreatePanelMenu returned true; if
                    // either returns false, the menu is left empty, not half built.
                    if (!callback.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(0, null, menu)) {
                        menu.clear()
                    }
                } finally {
                    // In finally so updates resume even when a callback throws.
                    builder?.resumeUpdates()
                }
            }
            5 -> (target as UiController).scheduleSettingsUpdate()
            6 -> {
                val client = target as AppSetIdClient
                // The last-used time is read from the store returned by AppSetIdClient.storage,
                // with -1 meaning no time was recorded.
                val storage = AppSetIdClient.storage(client.target as Context)
                val lastUsed = storage.getLong("app_set_id_last_used_time", -1L)
                // Expired only when a time was recorded and now is past it plus 33696000000 ms;
                // for example, lastUsed 1000 gives a limit of 33696001000, and any now above that
                // clears the ID.
                val expired =
                    if (lastUsed != -1L) {
                        lastUsed + 33696000000L
                    } else {
                        -1L
                    } != -1L && System.currentTimeMillis() > lastUsed + 33696000000L
                // Each removal is committed synchronously, and a failed commit is only logged; the
                // second removal runs even if the first fails.
                if (expired) {
                    val context = client.target as Context
                    if (!AppSetIdClient.storage(context).edit().remove("app_set_id").commit()) {
                        Log.e("AppSet", "Failed to clear app set ID generated for App " + context.packageName)
                    }
                    if (!context.getSharedPreferences("app_set_id_storage", Context.MODE_PRIVATE).edit().remove("app_set_id_last_used_time").commit()) {
                        Log.e("AppSet", "Failed to clear app set ID last used time for App " + context.packageName)
                    }
                }
            }
            7 -> (target as WebView).destroy()
            8 -> {
                val host = target as ActionBarDelegate
                val d = host.b()
                // Uses the themed context of host.b() when it returns non-null, and host.g
                // otherwise.
                val e = ActionMenu(d?.themedContext() ?: host.g)
                e.callback = host
                // host.l gets the menu only when q or a1 is set and both EdgeToEdgeActivity.createPanelMenu and EdgeToEdgeActivity.preparePanel return
                // true; every other path passes null.
                if (if (host.q || host.a1) EdgeToEdgeActivity.createPanelMenu(host.H.h as EdgeToEdgeActivity, 0, e) else false) {
                    if (EdgeToEdgeActivity.preparePanel(host.H.h as EdgeToEdgeActivity, 0, null, e)) {
                        host.l(e)
                    } else {
                        host.l(null)
                    }
                } else {
                    host.l(null)
                }
            }
            9 -> {
                val t = target as ActionBarOverlayLayout
                // Reposts itself on the next animation frame while the scroller still moves, so
                // the layout keeps scrolling until the scroller finishes.
                if (t.A1.computeScrollOffset() && !t.A1.isFinished) {
                    t.postOnAnimation(this)
                }
            }
            10 -> {
                val t = target as ActionBarView
                if (t.F2.computeScrollOffset()) {
                    // Position follows the scroller relative to x2 and z2; for example, x2 = 100,
                    // z2 = 20 and currY = 150 give w2 = 70, followed by a relayout.
                    t.w2 = t.F2.currY - t.x2 + t.z2
                    t.requestLayout()
                    if (!t.F2.isFinished) {
                        t.postOnAnimation(this)
                    } else if (t.F2.currY == t.x2) {
                        t.setExpandState(0)
                    } else if (t.F2.currY == t.x2 + t.r1.measuredHeight) {
                        t.setExpandState(1)
                    }
                }
            }
            11 -> {
                val t = target as SearchActionModeView
                val g2 = t.g
                // Does nothing when g is null or detached, because focus and the keyboard need an
                // attached view.
                if (g2 != null && g2.isAttachedToWindow) {
                    val b = InputMethodHelper.provider.get(t.context) as InputMethodHelper
                    val g: View = t.g
                    g.requestFocus()
                    val a1 = b.inputMethodManager
                    // viewClicked is reported before showSoftInput, as happens after a real tap on
                    // the field.
                    a1.viewClicked(g)
                    a1.showSoftInput(g, 0)
                }
            }
            12 -> {
                val t = target as DelayedStateView
                // pendingState is cleared before drawableStateChanged, so the drawable state is
                // rebuilt without the pending value.
                t.pendingState = null
                t.drawableStateChanged()
            }
            13 -> {
                val t = target as SearchView.SearchAutoComplete
                if (t.hasFocus()) { // appcompat keeps its pending-request flag private: a focused field still wants the keyboard
                    val imm = t.context.getSystemService("input_method") as InputMethodManager
                    imm.showSoftInput(t, 0)
                    // The request is made once: a repost of this task still waiting is dropped.
                    t.removeCallbacks(this)
                }
            }
            14 -> (target as Toolbar).showOverflowMenu()
            15 -> {
                val t = target as BannerView
                // Auto-scroll runs only with at least two items, no pause, and a non-zero mode; if
                // any of these fails, nothing is reposted and the loop ends.
                if (t.items.size > 1 && !t.pausedByTouch && t.autoScrollMode != 0) {
                    // In mode 1 the banner stops instead of wrapping: with 3 items at position 2,
                    // (2 + 1) % 3 == 0 sets the pause, so the next run exits. Other non-zero modes
                    // keep going past the end.
                    if ((t.currentPosition + 1) % t.items.size == 0 && t.autoScrollMode == 1) {
                        t.pausedByTouch = true
                    } else if (t.isAttachedToWindow) {
                        val pager = t.viewPager
                        val t2 = FakeDragStart(pager)
                        val b = t2.scrollAdapter
                        // While the scroll adapter's state is 1, this tick does not step the page
                        // or advance currentPosition, but it still reposts below.
                        if (b.scrollState != 1) {
                            // Start a fake drag on the pager before animating to the next page.
                            t2.requestedDistance = 0
                            t2.draggedDistance = 0
                            t2.dragStartTime = SystemClock.uptimeMillis()
                            var velocityTracker = t2.velocityTracker
                            if (velocityTracker == null) {
                                velocityTracker = VelocityTracker.obtain()
                                t2.velocityTracker = velocityTracker
                                t2.maxFlingVelocity = ViewConfiguration.get(t2.view.context).scaledMaximumFlingVelocity
                            } else {
                                velocityTracker.clear()
                            }
                            // The fake drag starts by resetting the distances and start time,
                            // reusing or creating the velocity tracker, and setting the adapter
                            // state before the first event is fed in.
                            b.adapterState = 4
                            b.resetState(true)
                            if (b.scrollState != 0) {
                                t2.recyclerView.G0()
                            }
                            val now = t2.dragStartTime
                            // A synthetic down event at the drag start time, at 0,0, seeds the
                            // velocity tracker; it is recycled right after use.
                            val obtain = MotionEvent.obtain(now, now, 0, 0.0f, 0.0f, 0)
                            t2.velocityTracker?.addMovement(obtain)
                            obtain.recycle()
                            t.animator?.cancel()
                            // The animation runs from 0 to the pager's width over 800 ms, and any
                            // earlier banner animation is cancelled first so two never run at
                            // once.
                            val ofFloat = ValueAnimator.ofFloat(0.0f, pager.width.toFloat())
                            ofFloat.setDuration(800L)
                            // The FloatRef is shared with the update listener, letting it carry a
                            // value from one frame to the next.
                            val ref = FloatRef()
                            ofFloat.addUpdateListener(AnimationUpdateListener(3, t, ref))
                            ofFloat.addListener(AnimatorCallback(t, 6))
                            ofFloat.start()
                            t.animator = ofFloat
                            // currentPosition advances as soon as the animation starts, so the
                            // wrap check above sees the new page on the next tick.
                            t.currentPosition++
                        }
                    }
                    // Reposted on each pass through the outer condition, including a detached view
                    // or a just-set pause; the pause then ends the loop on the following run.
                    t.autoScrollHandler.postDelayed(this, t.waitingTime.toLong())
                }
            }
            16 -> {
                val t = target as ScheduledJob
                val client = t.client
                // The new call is appended to the queue's pendingCalls and started at once only
                // when no call is active; otherwise it waits its turn.
                val call: PendingCall = ClientCall(client)
                val alteFenDao = client.i as CallQueue
                call.dispatcher = alteFenDao
                (alteFenDao.pendingCalls as ArrayDeque<PendingCall>).add(call)
                if (alteFenDao.activeCall == null) {
                    alteFenDao.startNext()
                }
            }
            17 -> try {
                // processQueue has no normal exit, so the finally block and its warning run only
                // when a throwable escapes the loop.
                this.processQueue()
            } finally {
                Logger.warn("QSB.SingleThreadNamedTaskExecutor", "Worker exited before close")
            }
            18 -> {
                val t = target as SearchContainerView
                Logger.debug("SearchContainerView", " HintCarouselRunnable: Stopped" + t.hintCarouselIdle + ", Resume:" + t.hintLoopEnabled)
                // The next hint is shown only when the carousel is not idle, looping is enabled,
                // and updateHintText(true) reports success.
                if (!t.hintCarouselIdle && t.hintLoopEnabled && t.updateHintText(true)) {
                    t.showNextHint()
                }
            }
            19 -> {
                val t = target as LimitTracker
                // Recomputed on each run; for example, count 10 with limit 10 sets limitReached to
                // true, and count 9 sets it to false.
                t.limitReached = t.count >= t.limit
            }
            20 -> (target as OutlineProvider).sink.processPending()
            21 -> {
                val t = target as BackgroundTransition
                val r = t.callback as SearchResultCallback
                val u: MeasurementHost = r.host as MeasurementHost
                u.checkThread()
                val w: MeasurementHost = r.host
                w.logger().verbose.log("Application going to the background")
                // The background flag is stored in preferences and on the host before the session
                // check, so both are set even when measurement is disabled.
                w.preferences().appBackgrounded.set(true);
                w.checkThread()
                w.backgrounded = true
                // Session time is recorded only when config is not disabled; the
                // RECORD_BEFORE_CANCEL flag decides whether the time is recorded before or after
                // the pending task is cancelled.
                if (!(w.service as AppMeasurement).config.isDisabled()) {
                    val appMeasurement = t.elapsedTime
                    val a2 = (w.service as AppMeasurement).config.isEnabled(null, MeasurementFlags.RECORD_BEFORE_CANCEL)
                    val tracker = w.sessionTracker
                    if (a2) {
                        tracker.recordTime(appMeasurement, false, false)
                        tracker.pendingTask.cancel()
                    } else {
                        tracker.pendingTask.cancel()
                        tracker.recordTime(appMeasurement, false, false)
                    }
                }
                // Logged whether or not session time was recorded.
                w.logger().debug.logValue(t.timestampMillis, "Application backgrounded at: timestamp_millis")
            }
            22 -> {
                val result = target as ResponseSink
                result.worker().checkThread()
                // Each component is built, initialized and only then stored on the sink, in a
                // fixed order: upload handler, store, config source on the registry, search
                // context, scheduler, network monitor, contact sink, and outline provider.
                result.uploadHandler = UploadHandler(result)
                val gVar = MeasurementStore(result)
                gVar.initialize()
                result.store = gVar
                val registry = result.registry()
                val configSource = result.configSource
                // Glide's Preconditions.checkNotNull throws when the config source is null, so
                // startup stops before the registry is given a null.
                Preconditions.checkNotNull(configSource)
                registry.configSource = configSource
                val rVar = SearchContext(result)
                rVar.initialize()
                result.searchContext = rVar
                val w1Var = UploadScheduler(result)
                w1Var.initialize()
                result.uploadScheduler = w1Var
                val a4Var = NetworkMonitor(result, 1)
                a4Var.initialize()
                result.network = a4Var
                val contact = ContactSink(result)
                contact.initialize()
                result.contactSink = contact
                result.outlineProvider = OutlineProvider(result)
                // A count mismatch is only logged; initialized is still set to true below.
                if (result.initializedCount != result.expectedCount) {
                    result.logger().error.logValues(result.initializedCount, "Not all upload components initialized", result.expectedCount)
                }
                result.initialized = true
                result.worker().checkThread()
                val store = result.store
                ResponseSink.checkInitialized(store)
                store.startUp()
                // firstRunTime is written only while it is still 0, so later startups keep the
                // first recorded time.
                if (result.searchContext.firstRunTime.get() == 0L) {
                    val firstRunTime = result.searchContext.firstRunTime
                    result.clock()
                    firstRunTime.set(System.currentTimeMillis())
                }
                // Pending work is processed last, after the store has started and the first run
                // time is set.
                result.processPending()
            }
            23 -> {
                val t = target as AppMeasurement
                val checker = t.triggerChecker
                AppMeasurement.checkComponent(checker)
                checker.checkThread()
                // Registration goes ahead only when eligibility is exactly 1; it runs on a new
                // thread as a kind-3 MeasurementTask aimed at the registrar, and any other result
                // only logs a warning.
                if (checker.triggerEligibility() == 1L) {
                    val registrar = t.triggerRegistrar
                    AppMeasurement.checkService(registrar)
                    val task = MeasurementTask(3)
                    task.target = registrar
                    Thread(task).start()
                } else {
                    val log = t.log
                    AppMeasurement.checkLogger(log)
                    log.warn.log("registerTrigger called but app not eligible")
                }
            }
            24 -> {
                val task = target as ScrollRunner
                val scroller = task.scroller
                // Stops the runner once the scroller has no further offset or has finished.
                if (!scroller.computeScrollOffset() || scroller.isFinished) {
                    task.stop()
                    task.owner.active
                }
            }
            25 -> {
                val context = target as Context
                // Class.forName with initialize set to true loads and initializes each class now,
                // ahead of first use; a missing class skips the rest of its own group only.
                try {
                    Class.forName(FrameLayout::class.java.getName(), true, context.getClassLoader())
                    Class.forName(LinearLayout::class.java.getName(), true, context.getClassLoader())
                    Class.forName(ImageView::class.java.getName(), true, context.getClassLoader())
                    Class.forName(TextView::class.java.getName(), true, context.getClassLoader())
                    Class.forName(Button::class.java.getName(), true, context.getClassLoader())
                    Class.forName(SpringBackLayout::class.java.getName(), true, context.getClassLoader())
                    Class.forName(TypedArray::class.java.getName(), true, context.getClassLoader())
                } catch (e: ClassNotFoundException) {
                    e.printStackTrace()
                }
                // Handled in its own try, so a failure in the first group does not prevent this
                // group from loading.
                try {
                    Class.forName(ActionBarOverlayLayout::class.java.getName(), true, context.getClassLoader())
                    Class.forName(ActionBarContainer::class.java.getName(), true, context.getClassLoader())
                    Class.forName(ActionBarSupport::class.java.getName(), true, context.getClassLoader())
                    Class.forName(AnimState::class.java.getName(), true, context.getClassLoader())
                    Class.forName(AnimConfig::class.java.getName(), true, context.getClassLoader())
                    Class.forName(TextBlockView::class.java.getName(), true, context.getClassLoader())
                    Class.forName(TextBlockHolder::class.java.getName(), true, context.getClassLoader())
                    Class.forName(miuix.appcompat.internal.app.widget.x_2::class.java.getName(), true, context.getClassLoader())
                    Class.forName(miuix.appcompat.internal.app.widget.y_2::class.java.getName(), true, context.getClassLoader())
                    Class.forName(miuix.appcompat.internal.app.widget.C_2::class.java.getName(), true, context.getClassLoader())
                    Class.forName(miuix.appcompat.internal.app.widget.D_2::class.java.getName(), true, context.getClassLoader())
                } catch (e: ClassNotFoundException) {
                    e.printStackTrace()
                }
            }
            26 -> {
                val t = target as AutoSuggestCache
                val threadLocal = t.inProgress as ThreadLocal<Boolean>
                // The ThreadLocal is set only for the thread running this task, not for any other
                // thread.
                threadLocal.set(true)
            }
            27 -> {
                val t: ListenerSlot = target as ListenerSlot
                // The listener is read and called while holding the slot's lock, so onComplete
                // runs inside the lock; a null listener does nothing.
                synchronized(t.lock) {
                    val andSet = (target as ListenerSlot).listener as CompletionListener?
                    andSet?.onComplete()
                }
            }
            28 -> {
                val t = target as DialogConfigListener
                val dialogRootView = t.rootView
                // A relayout is requested only when g is set and the root view is attached.
                if (dialogRootView.g && dialogRootView.isAttachedToWindow) {
                    t.rootView.requestLayout()
                }
            }
            else -> {
                // Reached by every kind not matched above.
                val t: SoftInputRequester = target as SoftInputRequester
                val r = t.requestTime
                // Retries happen only within 1000 ms of requestTime, measured with
                // SystemClock.currentThreadTimeMillis; for example, requestTime 5000 allows tries
                // until 5999, and -1 means no request is pending.
                if (r != -1L && SystemClock.currentThreadTimeMillis() < r + 1000) {
                    val viewMaybe = t.view
                    if (viewMaybe != null && viewMaybe.isFocused) {
                        val inputMethodManager = t.view.context.getSystemService("input_method") as InputMethodManager
                        // A successful show clears the request; a failed one removes any queued
                        // showRunnable and posts it again in 50 ms, so only one retry is pending.
                        if (inputMethodManager.showSoftInput(t.view, 0)) {
                            t.requestTime = -1L
                        } else {
                            t.view.removeCallbacks(t.showRunnable)
                            t.view.postDelayed(t.showRunnable, 50L)
                        }
                    } else {
                        // When the view has lost focus, the request is dropped instead of retried.
                        t.requestTime = -1L
                    }
                }
            }
        }
    }

    /**
     * Blocks on the executor's queue and runs each NamedRunnable in turn, one at a time, on the
     * calling thread, forever.
     */
    fun processQueue() {
        val currentThread = Thread.currentThread()
        // The base name is captured once, so each task's name replaces the previous one instead of
        // piling up.
        val name = currentThread.name
        while (true) {
            val threadPool = target as SingleThreadNamedTaskExecutor
            try {
                // take() waits until a task is queued; the element is cast to NamedRunnable, so
                // any other type escapes the loop as ClassCastException.
                val take = (threadPool.queue as LinkedBlockingQueue<*>).take() as NamedRunnable
                val name2 = take.name
                // During a task the thread is named base plus task name, for example "worker load"
                // for base "worker" and task "load".
                currentThread.name = name + " " + name2
                try {
                    Logger.info("QSB.SingleThreadNamedTaskExecutor", "Running task " + name2)
                    take.run()
                    Logger.info("QSB.SingleThreadNamedTaskExecutor", "Task " + name2 + " complete")
                } catch (e: RuntimeException) {
                    Logger.error("QSB.SingleThreadNamedTaskExecutor", "Task $name2 failed", e)
                }
            } catch (e2: InterruptedException) {
                // Interrupted while waiting for a task; keep polling.
            }
        }
    }
}
