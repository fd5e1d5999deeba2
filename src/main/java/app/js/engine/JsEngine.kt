/*
 * Runs JavaScript in an r1 sandbox: initialize connects to r1.JavaScriptSandbox, blocks until it
 * is ready and creates an isolate; after that, loadScript, loadFrom and openUrl evaluate whole
 * scripts, and format evaluates one call expression and returns its result as text. Each
 * evaluation is timed, logged and reported to StatsReporter, and a failure caused by
 * r1.SandboxDeadException triggers reinitEngine. The untyped fields serve several roles, since the
 * ringer-mode constructor, registerRingerReceiver and cacheMethodOwner store other types in them.
 * Methods cast the fields to the type they expect, so a call works only when the fields hold those
 * types.
 */
package app.js.engine

import ae.StateRunnable
import app.connectivity.SilentModeController
import app.coroutines.CoroutineLauncher
import logging.Logger
import app.dispatch3.SystemEventReceiver
import app.host.PluginHost
import app.js.coroutine.AccessibilityUtils
import app.jsengine.JsEngineViewModel
import app.search.expression.TaggedHolder
import app.stats.StatsReporter
import app.util4.ExceptionUtils
import android.content.Context
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import java.io.File
import kotlinx.coroutines.CompletableDeferred
import java.lang.reflect.Method
import java.nio.charset.Charset
import java.util.HashMap
import concurrent.callbacks.CancelableFuture

/**
 * JS 引擎
 */
class JsEngine: PluginHost {

    /**
     * Holds the Context from the ringer-mode constructor or the TaggedHolder given to initialize;
     * reinitEngine reads it as TaggedHolder and registerRingerReceiver reads it as Context.
     */
    @JvmField
    var host: Any? = null
    /**
     * Holds the listener list, the HashMap used by cacheMethodOwner, or the connected
     * r1.JavaScriptSandbox once initialization succeeds.
     */
    @JvmField
    var sandbox: Any? = null
    /**
     * Holds the SilentModeController, a StringBuilder reused for cache keys, or the
     * r1.JavaScriptIsolate that scripts are evaluated in.
     */
    @JvmField
    var isolate: Any? = null
    /**
     * Starts as a main-thread Handler in the ringer-mode path; initializeWithReporting replaces it
     * with the sandbox connection future, which release cancels.
     */
    @JvmField
    var handler: Any? = null
    /**
     * While true, loadScript and format return without evaluating anything; a successful
     * initialization sets it false, and reinitEngine and registerRingerReceiver set it true.
     */
    @JvmField
    var released = false
    /**
     * initialize and initializeWithReporting cast this to CompletableDeferred, whose completion
     * marks a finished initialization; the ringer path stores a SystemEventReceiver here instead.
     */
    @JvmField
    var receiver: Any? = null

    /**
     * Leaves every field null and released false, so receiver must be assigned before initialize
     * runs.
     */
    constructor()

    /**
     * The quick settings' ringer-mode monitor: silent-mode listeners in sandbox, the silent-mode
     * controller in isolate, the state posted on the main thread.
     */
    constructor(context: Context) {
        host = context
        sandbox = ArrayList<Any?>()
        isolate = SilentModeController(context)
        // Built on the main looper, so the StateRunnable posted by registerRingerReceiver runs on
        // the main thread.
        handler = Handler(Looper.getMainLooper())
    }

    // The ringer-mode monitor's names for its fields, as SearchActivity's teardown reads them.
    var registered: Boolean
        get() = released
        set(value) {
            released = value
        }
    val context: Any?
        get() = host
    val listeners: Any?
        get() = sandbox

    override fun initialize(context: Context?, host: TaggedHolder?) {
        this.host = host

        // receiver must already be a CompletableDeferred here, otherwise the cast throws. Once it is complete,
        // only host is updated.
        if ((receiver as CompletableDeferred<*>).isCompleted) return

        // Blocks the calling thread while it waits on the sandbox connection future.
        initializeWithReporting(context)
    }

    /**
     * Records which class declares a method for each method name and caller class pair. Example:
     * with key "toString>Foo", storing Object and then String keeps String and returns true,
     * because Object is assignable from String. Storing String first and then Object restores
     * String and returns false.
     */
    fun cacheMethodOwner(method: Method, callerClass: Class<*>): Boolean {
        // Build the (method, caller) key:
        val key =
            (isolate as StringBuilder).run {
                // The builder is shared across calls, so it is cleared first; otherwise each key
                // would carry the text of earlier keys.
                setLength(0)
                append(method.name)
                append('>')
                append(callerClass.name)
                toString()
            }
        val definer = method.declaringClass
        // put replaces the entry and returns the previous owner, or null on first sight of the
        // key.
        val actual: Class<*>? = (sandbox as HashMap<String?, Class<*>?>).put(key, definer)
        // check for internal conflict, verify if it refers to overriding or overloading:
        if (actual != null && !actual.isAssignableFrom(definer)) {
            // If neither is assignable from the other, can only assume it's due to overloading;
            // so ignore the second signature (first one had precedence)
            // Additionally, re-add original back now so it will be used as-is:
            (sandbox as HashMap<String?, Class<*>?>).put(key, actual)
            return false
        }
        return true
    }

    /**
     * Reports false regardless of the engine's state.
     */
    override fun isAvailable(): Boolean = false

    fun reinitEngine() {
        if (released) return

        Logger.i("JsEngine", "engine dead, need re init")
        // Tears down the old future, sandbox and isolate before a fresh receiver is created.
        release()
        receiver = CoroutineLauncher.create()
        (host as TaggedHolder?)?.let { JsEngineViewModel.initEngine(it.payload as JsEngineViewModel) }
        released = true
    }

    override fun loadFrom(file: File) {
        // Passes the file's entire text to loadScript, so the released check still applies.
        loadScript(ExceptionUtils.readFileText(file))
    }

    fun loadScript(script: String) {
        if (released) {
            return
        }
        executionWithReporting(script)
    }

    /**
     * Returns "" once released. With no arguments the call is "name()". Otherwise the arguments
     * are written as script literals, strings quoted, and joined with ", ".
     */
    override fun format(functionName: String, vararg args: Any): String {
        if (released) {
            return ""
        }
        val function: String
        if (args.isEmpty()) {
            function = "$functionName()"
        } else {
            // Example: format("add", 1, "a") yields add(1, "a"), with JSONObject.quote adding the
            // quotes and escaping the string.
            function =
                functionName + "(" + args.joinToString(", ") { if (it is String) org.json.JSONObject.quote(it) else it.toString() } + ")"
        }
        // A failed evaluation leaves the returned text as "".
        return executeFunctionWithStats(functionName, function)
    }

    fun registerRingerReceiver() {
        var changed = false
        if (released) {
            return
        }
        if (receiver == null) {
            // The receiver is created once and reused by later calls.
            receiver = SystemEventReceiver(this, 3)
        }
        val filter = IntentFilter()
        filter.addAction("android.media.RINGER_MODE_CHANGED")
        filter.addAction("android.media.INTERNAL_RINGER_MODE_CHANGED_ACTION")
        (host as Context).registerReceiver(receiver as SystemEventReceiver, filter)
        released = true
        val controller = isolate as SilentModeController?
        if (controller != null) {
            // changed stays false when there is no controller; any other type stored in isolate
            // makes the cast throw.
            changed = controller.currentState
        }
        val handler = handler as Handler
        handler.post(StateRunnable(1, this, changed))
    }

    /**
     * stats
     */
    private fun executeFunctionWithStats(functionName: String, jsCode: String): String {
        var result = ""
        var cause: Throwable? = null
        // Stays -1 when evaluation throws, and -1 is also what gets logged then.
        var executionTime = -1L

        try {
            val startTime = System.currentTimeMillis()
            // Blocks until the isolate finishes and turns its result into text with toString().
            result = (isolate as r1.JavaScriptIsolate).evaluateJavaScriptAsync(jsCode).get().toString()
            executionTime = System.currentTimeMillis() - startTime
        } catch (e: Throwable) {
            cause = e
        }

        // Report to StatsReporter
        if (cause == null) {
            StatsReporter.getInstance().reportFunctionCost(1, executionTime, functionName, "")
        } else {
            //不寻常的异常，重新初始化引擎
            if (cause.cause is r1.SandboxDeadException) {
                reinitEngine()
            }
            StatsReporter.getInstance().reportFunctionCost(0, -1, functionName, cause.message)
        }

        // Log execution time
        val logMessage = "run script sync: $functionName,  cost time: $executionTime ms， result = $result"
        Logger.i("JsEngine", logMessage)
        return result

    }

    private fun initializeWithReporting(context: Context?) {
        var cause: Throwable? = null
        var initTime = -1L

        try {
            // Overwrites the Handler, if one was set, with the sandbox connection future.
            handler = r1.JavaScriptSandbox.createConnectedInstanceAsync(context)
            val startTime = System.currentTimeMillis()
            // initTime covers only waiting for the sandbox and creating the isolate, not the
            // r1.JavaScriptSandbox.createConnectedInstanceAsync call.
            sandbox = (handler as CancelableFuture<*>).delegate.get()
            isolate = (sandbox as r1.JavaScriptSandbox).createIsolate()
            initTime = System.currentTimeMillis() - startTime
            // Clearing released re-enables script calls, and completing receiver makes later
            // initialize calls return early.
            released = false
            (receiver as CompletableDeferred<Unit>).complete(Unit)
            host?.let {}
        } catch (e: Throwable) {
            cause = e
        }
        if (cause == null) {
            AccessibilityUtils.reportInitStatus(
                StatsReporter.getInstance(),
                1,
                initTime,
                null
            )
        } else {
            host?.let { cause.message }
            // Reports 0 with the failure message; initTime stays -1 if the failure came before
            // timing ended.
            AccessibilityUtils.reportInitStatus(
                StatsReporter.getInstance(),
                0,
                initTime,
                cause.message
            )
        }
    }

    private fun executionWithReporting(script: String) {
        var cause: Throwable? = null
        var executionTime = -1L

        try {
            val startTime = System.currentTimeMillis()
            (isolate as r1.JavaScriptIsolate).evaluateJavaScriptAsync(script).get()
            executionTime = System.currentTimeMillis() - startTime
        } catch (e: Throwable) {
            cause = e
        }

        // Log execution time
        val logMessage = "load js content cost Time: $executionTime ms"
        Logger.i("JsEngine", logMessage)

        // Report to StatsReporter
        if (cause == null) {
            StatsReporter.getInstance().reportCost(1, executionTime, "")
        }
        cause?.let {
            if (it.cause is r1.SandboxDeadException) {
                reinitEngine()
            }
            // Unlike format's path, the failure report passes executionTime, which is still -1
            // here.
            StatsReporter.getInstance().reportCost(0, executionTime, it.message)
        }

    }

    override fun openUrl(context: Context, scriptPath: String) {
        loadScript(
            context.assets?.open(scriptPath)?.use {
                val buffer = ByteArray(it.available())
                it.read(buffer)
                String(buffer, Charset.forName("UTF-8"))
            } ?: ""
        )

    }

    override fun release() {
        var cause: Throwable? = null
        // Steps run in order; the first one that throws skips the rest. Neither released nor the
        // fields are changed here.
        try {
            (handler as CancelableFuture<*>).cancel(true)
            (sandbox as r1.JavaScriptSandbox).close()
            (isolate as r1.JavaScriptIsolate).close()
        } catch (e: Throwable) {
            cause = e
        }


        // Report
        if (cause == null) {
            AccessibilityUtils.reportReleaseStatus(
                StatsReporter.getInstance(),
                1,
                null
            )
        } else {
            AccessibilityUtils.reportReleaseStatus(
                StatsReporter.getInstance(),
                0,
                cause.message
            )
        }


    }

}
