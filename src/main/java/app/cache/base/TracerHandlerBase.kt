/*
 * Gives every subclass instance one shared background HandlerThread. Construction makes sure the
 * thread is running, and post wraps each task in a MainThreadTaskRunnable and queues it on that
 * thread's handler.
 */
package app.cache.base

import android.os.Handler
import android.os.HandlerThread

/**
 * 子线程异步任务基类
 */
abstract class TracerHandlerBase(name: String): SearchTracerBase(name) {
    companion object {
        @JvmField
        var handlerThread: HandlerThread? = null

        @JvmField
        var handler: Handler? = null

        @JvmStatic
        @Synchronized
        fun ensureHandlerThread() {
            if (handlerThread == null || !handlerThread!!.isAlive) {
                // 传递优先级 THREAD_PRIORITY_BACKGROUND 10
                handlerThread = HandlerThread("TracerHandlerThread", 10)
                handlerThread?.start()

                handler = Handler(handlerThread!!.looper)
            }
        }
    }

    init {
        ensureHandlerThread()
    }

    fun post(task: (() -> Any?)?) {
        // 线程已退出时重新创建
        if (handlerThread == null || !handlerThread!!.isAlive) {
            ensureHandlerThread()
        }

        if (handler != null) {
            handler!!.post(MainThreadTaskRunnable(this, task))
        }
    }
}
