// Stand-in for CameraX's camera executor (a camera device; camera-core is not served): runs camera work on its pool.
package app.dispatch2

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class CameraThreadExecutor : Executor {
    val lock = Any()
    val threadPool: ExecutorService = Executors.newSingleThreadExecutor()

    override fun execute(command: Runnable) {
        synchronized(lock) { threadPool.execute(command) }
    }
}
