// Stand-in for CameraX's camera runtime (a camera device; camera-core is not served): its repository,
// executor, scheduler thread and the closer its shutdown runs first.
package app.dispatch2

import android.os.HandlerThread
import app.camera.CameraRepository
import java.io.Closeable
import java.util.concurrent.Executor

class CameraRuntime(val repository: CameraRepository, val executor: Executor) {
    var schedulerThread: HandlerThread? = null
    var closer: Closeable = Closeable { }
}

/** The camera runtime as its shutdown names it. */
typealias CameraSession = CameraRuntime
