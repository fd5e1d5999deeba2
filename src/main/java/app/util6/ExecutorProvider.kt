/*
 * Supplies coroutine dispatchers to a component container. Each instance fetches the Executor
 * registered under one concurrency qualifier and wraps it with CoroutineLauncher.asDispatcher. The
 * variant fixed at construction picks the qualifier, and the companion holds one shared instance
 * per variant.
 */
package app.util6

import camera.capture.ComponentContainer
import com.google.firebase.annotations.concurrent.Background
import com.google.firebase.annotations.concurrent.Blocking
import com.google.firebase.annotations.concurrent.Lightweight
import com.google.firebase.annotations.concurrent.UiThread
import com.google.firebase.components.Qualified
import app.coroutines.CoroutineLauncher
import java.util.concurrent.Executor

class ExecutorProvider(@JvmField val variant: Int) : com.google.firebase.components.d_2 {
    override fun k(container: ComponentContainer): Any {
        // Variants 0 to 2 select Background, Lightweight and Blocking, and every other value falls
        // through to UiThread.
        return when (variant) {
            0 -> CoroutineLauncher.asDispatcher(container.get(Qualified.qualified(Background::class.java, Executor::class.java)))
            1 -> CoroutineLauncher.asDispatcher(container.get(Qualified.qualified(Lightweight::class.java, Executor::class.java)))
            2 -> CoroutineLauncher.asDispatcher(container.get(Qualified.qualified(Blocking::class.java, Executor::class.java)))
            else -> CoroutineLauncher.asDispatcher(container.get(Qualified.qualified(UiThread::class.java, Executor::class.java)))
        }
    }

    companion object {
        @JvmField
        val BACKGROUND = ExecutorProvider(0)

        @JvmField
        val LIGHTWEIGHT = ExecutorProvider(1)

        @JvmField
        val BLOCKING = ExecutorProvider(2)

        @JvmField
        val UI_THREAD = ExecutorProvider(3)
    }
}
