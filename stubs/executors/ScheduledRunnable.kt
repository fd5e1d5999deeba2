// Stand-in for CameraX's handler-scheduled future (CameraX is not served): the task stays in
// `task` until it runs or is cancelled.
package executors

import java.util.concurrent.atomic.AtomicReference

class ScheduledRunnable(task: Runnable) : Runnable {
    @JvmField
    val task = AtomicReference<Runnable?>(task)

    override fun run() {
        task.getAndSet(null)?.run()
    }
}
