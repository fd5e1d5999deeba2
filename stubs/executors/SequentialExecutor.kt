// Stand-in for CameraX's sequential executor state (CameraX is not served): the queue one worker
// drains, the worker's state (1 idle, 4 draining) and how many drains started.
package executors

import java.util.ArrayDeque

class SequentialExecutor {
    @JvmField
    val queue = ArrayDeque<Runnable>()
    @JvmField
    var workerRunningState = 1
    @JvmField
    var workerRunCount = 0L
}
