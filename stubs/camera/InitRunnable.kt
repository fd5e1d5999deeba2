// Stand-in for CameraX's start-up step (a camera device; camera-core is not served): there is no camera
// to open, so the start-up completes at once.
package camera

import concurrent.callbacks.Completer
import java.util.concurrent.Executor

class InitRunnable(
    val core: CameraCore, val owner: Any?, val executor: Executor, val attempts: Int,
    val completer: Completer<*>, val startTime: Long
) : Runnable {
    override fun run() {
        completer.set(null)
    }
}
