// Stand-in for the guarded steps of WorkManager 2.9 and CameraX (not served): does its work unless the flag
// says it was cancelled or done. Kind 12: detaches a capture callback from a session; kind 13: runs a
// ForegroundTask; else runs an Action; the result or failure goes to the completer.
package runnables

import cameraimpl.SessionBuilder
import concurrent.callbacks.Completer
import functions.Action
import work.ForegroundTask
import java.util.concurrent.atomic.AtomicBoolean

class GuardedRunnable(val flag: AtomicBoolean, val owner: Any, val task: Any, val kind: Int = 0) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        if (kind == 12) {
            if (flag.compareAndSet(false, true)) (owner as SessionBuilder).captureConfigBuilder.removeCaptureCallback(task)
            return
        }
        if (flag.get()) return
        val completer = owner as Completer<Any?>
        try {
            completer.set(if (kind == 13) (task as ForegroundTask).run() else (task as Action)())
        } catch (t: Throwable) {
            completer.setException(t)
        }
    }
}
