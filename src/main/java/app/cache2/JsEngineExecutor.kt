/*
 * Runs script calls against a PluginHost on its own HandlerThread, named after the engine type,
 * and blocks the caller until the result is ready. When the engine is unavailable, the call runs
 * inline on the caller's thread. ScriptTask writes the result into a shared Ref and completes a
 * future. execute logs the timing and returns the result as text.
 */
package app.cache2

import android.os.Handler
import android.os.HandlerThread
import app.cache.base.MainThreadTaskRunnable
import app.host.PluginHost
import java.util.concurrent.CompletableFuture
import kotlin.jvm.internal.Ref
import logging.Logger
import runtime.jsbridge.JsCallLogger

class JsEngineExecutor(val engine: PluginHost, engineType: EngineType) {

    var initialized = false
    /**
     * Bound to the thread's looper, so posted tasks run one at a time in posting order.
     */
    val handler: Handler

    init {
        val handlerThread = HandlerThread("JsExecThread-" + engineType.label)
        handlerThread.start()
        handler = Handler(handlerThread.looper)
    }

    fun execute(script: String, vararg args: Any?): String {
        val ref = Ref.ObjectRef<Any?>()
        val startTime = System.currentTimeMillis()
        if (engine.isAvailable) {
            val future = CompletableFuture<String>()
            val task = ScriptTask(ref, this, script, args, future)
            runOnEngineThread {
                try {
                    task.invoke()
                } catch (t: Throwable) {
                    future.completeExceptionally(t)
                }
            }
            // Waits for ScriptTask; an error thrown there reaches the caller wrapped by get.
            // execute must not run on the engine thread itself, since get would wait for a task
            // queued behind it.
            future.get()
        } else {
            ref.element = engine.format(script, *args)
        }
        val endTime = System.currentTimeMillis()
        Logger.d("JsEngineExecutor", JsCallLogger(script, args, ref, endTime - startTime).invoke().toString())
        val result = ref.element
        var resultText = result?.toString()
        // A null result becomes an empty string, so callers never get null.
        if (resultText == null) {
            resultText = ""
        }
        return resultText
    }

    /**
     * Asks the loaded script itself: "true" while the engine still runs it.
     */
    fun isEngineValid(): String = execute("isEngineValid")

    fun runOnEngineThread(task: () -> Any) {
        if (!engine.isAvailable) {
            task.invoke()
        } else {
            handler.post(MainThreadTaskRunnable(task))
        }
    }
}
