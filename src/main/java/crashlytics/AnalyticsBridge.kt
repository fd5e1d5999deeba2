/*
 * Adapts one held object to many unrelated callback interfaces: each override casts target to the
 * type its caller is expected to have supplied and forwards to it, so an instance only works
 * through the interfaces matching what it was built with. Most methods are stateless forwards, but
 * registerAnalyticsReceiver replaces target and isWithinCooldown stores a timestamp in it. The
 * measurement methods form a chain: checkForegroundSession and onSessionTick decide whether a
 * session is expired or pending and then call startSession. Analytics events reach breadcrumbs
 * through onKeyedBundle, which serializes them with the companion's eventToJson and submits the
 * result to the receiver's worker.
 */
package crashlytics

import android.app.ActivityManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import app.ad.SerializingBuffer
import app.delegates.ChannelSource
import app.flags.AppMeasurement
import app.flags.MeasurementHost
import app.installation.BreadcrumbEvent
import app.installation.BreadcrumbReceiver
import app.installation.CrashReporter
import app.installation.TaskAwaiter
import app.installation.UncaughtExceptionTask
import app.menu.MenuItemClickListener
import app.news.NewsListFragment
import app.news.RefreshListener
import app.popup2.PopupMenuDismissListener
import app.rewarded.impl.ColorUtils
import app.theme.AttributeUtils
import breadcrumbs.BreadcrumbSource
import callbacks.KeyedBundleListener
import com.google.android.gms.internal.consent_sdk.b_2
import concurrency.TaskCombiner
import io.sentry.c0_2
import io.sentry.x0_2
import io.sentry.y0_2
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.nio.channels.FileChannel
import java.util.concurrent.TimeoutException
import logformat.LogBuilderHolder
import logs.LogEntry
import miuix.appcompat.internal.view.menu.action.ResponsiveActionMenuView
import org.json.JSONException
import org.json.JSONObject
import requests.Request
import requests.RequestHandler
import requests.RequestInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import tasks.FetchCallback
import tasks.TaskCallback

/**
 * Implements several callback interfaces over one wrapped object; what [target] holds
 * depends on the constructor used and on the interface the instance is handed out as.
 */
class AnalyticsBridge(value: Any?) :
    y0_2,
    ChannelSource,
    KeyedBundleListener,
    BreadcrumbSource,
    Callback<Any?>,
    RequestInterceptor,
    miuix.view.g_2,
    TaskCallback,
    MenuItemClickListener,
    RefreshListener {

    constructor() : this(null)

    /**
     * Chooses the initial target from byPass: 2 gives null, 6 gives an empty HashSet, and any
     * other value gives a c0_2 built with 7 or 8 depending on the two flags in io.sentry.util.c_2.
     */
    constructor(byPass: Int) : this(
        when (byPass) {
            2 -> null
            6 -> HashSet<Any>()
            else -> {
                if (!io.sentry.util.c_2.a && io.sentry.util.c_2.b)
                    c0_2(7)
                else
                    c0_2(8)
            }
        },
    )

    /**
     * Single mutable slot shared by every method; if it holds the wrong type for the interface in
     * use, or null where a non-null cast is made, the call throws at the cast.
     */
    var target: Any? = value

    /**
     * Overwrites whatever target held, so afterwards only the breadcrumb path in onKeyedBundle can
     * use this instance; level 3 is Log.DEBUG.
     */
    override fun registerAnalyticsReceiver(receiver: BreadcrumbReceiver?) {
        target = receiver
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Registered Firebase Analytics event receiver for breadcrumbs", null)
        }
    }

    override fun onKeyedBundle(eventName: String?, params: Bundle?) {
        (target as BreadcrumbReceiver?)?.let { receiver ->
            try {
                // A null target makes the whole call a no-op, and a JSONException is logged and
                // dropped. Elapsed time is wall time since core.startTime, e.g. a start of 1,000
                // and a current time of 4,500 give 3,500 ms. params must be non-null because
                // eventToJson dereferences it.
                val json = "\$A\$:" + eventToJson(eventName, params)
                val core = receiver.core
                val elapsed = System.currentTimeMillis() - core.startTime
                val controller = core.controller
                controller.worker.submit(BreadcrumbEvent(controller, elapsed, json))
            } catch (e: JSONException) {
                Log.w("FirebaseCrashlytics", "Unable to serialize Firebase Analytics event to breadcrumb.", null)
            }
        }
    }

    override fun d(): x0_2 = (target as y0_2).d()

    fun onUncaughtException(
        handler: b_2?,
        thread: Thread,
        e: Throwable,
    ) {
        // Locking on the reporter makes concurrent uncaught exceptions run one at a time, each
        // submitted and awaited before the next starts. The calling thread blocks in
        // TaskAwaiter.await, and any failure while waiting is only logged.
        val reporter = target as CrashReporter
        synchronized(reporter) {
            val message = "Handling uncaught exception \"" + e + "\" from thread " + thread.name
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", message, null)
            }
            val currentTimeMillis = System.currentTimeMillis()
            val task = reporter.worker.submitTask(UncaughtExceptionTask(reporter, currentTimeMillis, e, thread, handler))
            try {
                TaskAwaiter.await(task)
            } catch (e2: TimeoutException) {
                Log.e("FirebaseCrashlytics", "Cannot send reports. Timed out while fetching settings.", null)
            } catch (e2: Exception) {
                Log.e("FirebaseCrashlytics", "Error handling uncaught exception", e2)
            }
        }
    }

    /**
     * Hands the whole Response to the held g_2, including unsuccessful HTTP status codes, because
     * Retrofit calls onResponse for those as well; onFailure gets only network or conversion
     * errors.
     */
    override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
        (target as retrofit2.g_2<Any?>).complete(response)
    }

    override fun onFailure(call: Call<Any?>, e: Throwable) {
        (target as retrofit2.g_2<Any?>).completeExceptionally(e)
    }

    override fun j(): Boolean {
        // Uses D when k is set and B otherwise, the same choice getBackground makes. It measures
        // that drawable's color when ColorUtils can extract one, and otherwise falls back to a
        // boolean theme attribute with a default of true.
        val view = target as ResponsiveActionMenuView
        val drawable: Drawable? = if (view.k) view.D else view.B
        if (drawable != null) {
            val color = ColorUtils.colorOf(drawable)
            if (color != null) {
                return ColorUtils.isLight(color)
            }
        }
        return AttributeUtils.resolveBoolean(2130969657, view.context, true)
    }

    override fun collectAll(callback: FetchCallback): Any? {
        // Copies the held list into a fresh ArrayList, so TaskCombiner works on a snapshot that
        // later changes to target cannot reach.
        val list = ArrayList<Any?>()
        list.addAll(target as List<*>)
        return TaskCombiner.combine(list)
    }

    fun getLogBuffer(): StringBuilder? {
        // Returns that holder's own builder only when target is a LogBuilderHolder with non-empty
        // text; an empty builder or any other entry type gives null.
        val req = target as LogEntry?
        return if (req is LogBuilderHolder && req.output.text.length != 0) req.output.text else null
    }

    /**
     * Opens a new stream on each call. Closing the returned channel also closes the stream, and a
     * missing file throws FileNotFoundException.
     */
    @Throws(FileNotFoundException::class)
    override fun openChannel(): FileChannel =
        FileInputStream(target as File).channel

    override fun p(selected: Boolean) = Unit

    // Returns true when the last recorded call was less than two seconds ago; otherwise records now.
    fun isWithinCooldown(): Boolean {
        val systemClock = SystemClock.uptimeMillis()
        val lastClick = target as Long?
        if (lastClick != null && lastClick + 2000L > systemClock) {
            return true
        }
        target = systemClock
        return false
    }

    override fun onMenuItemClick(item: MenuItem) {
        (target as PopupMenuDismissListener).menu.performItemAction(0, item)
    }

    override fun k(z: Boolean): SerializingBuffer? {
        val colorSpawn = (target as ResponsiveActionMenuView)
        // Null when F is null or stateFor has nothing for z.
        return colorSpawn.F?.stateFor(z)?.buffer
    }

    override fun getBackground(): Drawable? {
        val target = target as ResponsiveActionMenuView
        return if (target.k) target.D else target.B
    }

    override fun resolve(request: Request): Any? =
        (target as RequestHandler).delegate.process(request)

    fun checkForegroundSession() {
        (target as MeasurementHost).checkOnWorkerThread()
        val state = (target as MeasurementHost).sessionState()
        // Acts only when the session has expired by now. It marks a start as pending and starts at
        // once only in the foreground. Otherwise the pending flag stays set, so the next
        // onSessionTick starts the session.
        if (state.isSessionExpired(System.currentTimeMillis())) {
            (target as MeasurementHost).sessionState().sessionStartPending.set(true)
            val runningAppProcessInfo = ActivityManager.RunningAppProcessInfo()
            ActivityManager.getMyMemoryState(runningAppProcessInfo)
            // 100 is the foreground importance level
            if (runningAppProcessInfo.importance == 100) {
                (target as MeasurementHost).logger().info.log("Detected application was in foreground")
                startSession(System.currentTimeMillis())
            }
        }
    }

    override fun onRefresh() {
        val list = target as NewsListFragment
        list.isLoading = false
        list.adapter.setHasMore(false)
    }

    override fun r(visible: Boolean) {
        val menuView = target as ResponsiveActionMenuView
        menuView.c1 = visible
        menuView.o()
    }

    fun startSession(j: Long) {
        (target as MeasurementHost).checkOnWorkerThread()
        // When measurement is disabled, returns early and leaves sessionStartPending as it was.
        if (!((target as MeasurementHost).measurement as AppMeasurement).isEnabled())
            return
        (target as MeasurementHost).sessionState().lastActivityTime.set(j)
        val elapsedRealtime = SystemClock.elapsedRealtime()
        (target as MeasurementHost).logger().info.logWithValue(elapsedRealtime, "Session started, time")
        // The session id is j in whole seconds, e.g. 5,432,109 ms gives 5,432. The same value goes
        // into the _sid property, the session state and the _s event.
        val sessionId = j / 1000
        (target as MeasurementHost).eventLogger().setProperty(j, sessionId, "auto", "_sid")
        (target as MeasurementHost).sessionState().sessionId.set(sessionId)
        (target as MeasurementHost).sessionState().sessionStartPending.set(false)
        val bundle = Bundle()
        bundle.putLong("_sid", sessionId)
        (target as MeasurementHost).eventLogger().logEvent(j, bundle, "auto", "_s")
        // Emits _ssr only for a non-empty rollouts string; TextUtils.isEmpty treats null as empty.
        val string = (target as MeasurementHost).sessionState().rollouts.get()
        if (!TextUtils.isEmpty(string)) {
            val bundle2 = Bundle()
            bundle2.putString("_ffr", string)
            (target as MeasurementHost).eventLogger().logEvent(j, bundle2, "auto", "_ssr")
        }
    }

    fun onSessionTick(j: Long, flag: Boolean) {
        (target as MeasurementHost).checkOnWorkerThread()
        (target as MeasurementHost).checkInitialized()
        // Expiry is checked against the previous lastActivityTime before it is overwritten with j;
        // in the reverse order no tick could see an expired session. The pending flag can come
        // from this tick or be left by checkForegroundSession.
        if ((target as MeasurementHost).sessionState().isSessionExpired(j)) {
            (target as MeasurementHost).sessionState().sessionStartPending.set(true)
            ((target as MeasurementHost).measurement as AppMeasurement).dataManager().reset()
        }
        (target as MeasurementHost).sessionState().lastActivityTime.set(j)
        if ((target as MeasurementHost).sessionState().sessionStartPending.get()) {
            startSession(j)
        }
    }

    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun eventToJson(
            name: String?,
            params: Bundle?,
        ): String = JSONObject()
            .put("name", name)
            .put(
                "parameters",
                JSONObject().apply {
                    // Copies each bundle entry through Bundle.get. Values JSONObject rejects, such
                    // as NaN doubles, raise JSONException, which onKeyedBundle catches.
                    for (key in params!!.keySet()) put(key, params[key])
                },
            )
            .toString()
    }
}
