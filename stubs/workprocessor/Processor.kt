// Stand-in for the parts of WorkManager 2.8's Processor that its foreground updater and its
// worker-completion listener read (the served work-runtime 2.7.1 keeps them private): the lock,
// the enqueued and foreground workers, the foreground wake lock and the execution listeners.
package workprocessor

import android.content.Context
import android.os.PowerManager
import androidx.work.impl.model.WorkSpec
import workspec.WorkGenerationalId

class Processor(@JvmField val context: Context) {
    class Work(@JvmField val workSpec: WorkSpec)

    /** Told when a worker finished, and whether its work must be scheduled again. */
    fun interface ExecutionListener {
        fun onExecuted(id: WorkGenerationalId, needsReschedule: Boolean)
    }

    @JvmField
    val lock = Any()
    @JvmField
    val enqueuedWorkMap = HashMap<String, Work>()
    @JvmField
    val foregroundWorkMap = HashMap<String, Work>()
    @JvmField
    var foregroundLock: PowerManager.WakeLock? = null
    @JvmField
    val listeners = ArrayList<ExecutionListener>()

    /** The worker running the given work spec, foreground first. */
    fun runnerFor(workSpecId: String): Work? = foregroundWorkMap[workSpecId] ?: enqueuedWorkMap[workSpecId]

    fun removeRunner(workSpecId: String) {
        if (foregroundWorkMap.remove(workSpecId) == null) {
            enqueuedWorkMap.remove(workSpecId)
        }
    }

    /** Starts the token's work on the served WorkManager's processor; false when it is running already. */
    fun startWork(token: app.workprocess.WorkToken, extras: androidx.work.WorkerParameters.RuntimeExtras?): Boolean =
        androidx.work.impl.WorkManagerImpl.getInstance(context).processor.startWork(token.id.workSpecId, extras)

    companion object {
        const val TAG = "Processor"
    }
}
