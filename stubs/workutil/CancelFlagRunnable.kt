// Stand-in for WorkManager 2.9's cancellation listener (not served at 2.7.1): marks the work as cancelled.
package workutil

import java.util.concurrent.atomic.AtomicBoolean

class CancelFlagRunnable(val cancelled: AtomicBoolean, val kind: Int) : Runnable {
    override fun run() {
        cancelled.set(true)
    }
}
