package app.executor

import app.ai.NamedRunnable
import app.dispatch4.DispatchTask
import java.util.concurrent.LinkedBlockingQueue

/**
 * Runs named tasks one at a time, in order, on a single worker thread.
 */
class SingleThreadNamedTaskExecutor(threadName: String) {
    @JvmField
    val queue = LinkedBlockingQueue<NamedRunnable>()

    private val worker = Thread(DispatchTask(this, 17), threadName)

    init {
        worker.start()
    }

    fun execute(task: NamedRunnable) {
        queue.add(task)
    }
}
