// Small replacement for WorkManager 2.9's worker wrapper state (not served at 2.7.1): the work spec, its
// states kept in memory by id, progress and dependency tables, and what the wrapper does on retry or failure.
package app.js.coroutine

import androidx.room.RoomDatabase
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.impl.model.WorkSpec
import workmodel.DeleteProgressStatement

class WorkSpecKeys(val workSpec: WorkSpec, database: RoomDatabase) {
    val workSpecId: String get() = workSpec.id
    val workDescription: String get() = "Work [ id=${workSpec.id}, tags={ ${workSpec.workerClassName} } ]"
    val workSpecDao = StateDao()
    val workDatabase = ProgressTables(database)
    val dependencyDao = DependencyTable(database)

    fun resetPeriodic() {
        workSpecDao.setState(1, workSpecId)
        workSpecDao.setLastEnqueueTime(System.currentTimeMillis(), workSpecId)
    }

    fun setFailed(result: ListenableWorker.Result) {
        workSpecDao.setState(4, workSpecId)
        if (result is ListenableWorker.Result.Failure) workSpecDao.setOutput(workSpecId, result.outputData)
    }

    fun reschedule(stopReason: Int) {
        workSpecDao.setState(1, workSpecId)
        workSpecDao.setStopReason(workSpecId, stopReason)
        workSpecDao.markScheduled(-1L, workSpecId)
    }

    /** Each work's state (see support.RetryResult), output, enqueue time, stop reason and schedule time. */
    class StateDao {
        val states = HashMap<String, Int>()
        val outputs = HashMap<String, Data>()
        val enqueueTimes = HashMap<String, Long>()
        val stopReasons = HashMap<String, Int>()
        val scheduleTimes = HashMap<String, Long>()

        fun getState(id: String): Int = states[id] ?: 0
        fun setState(state: Int, id: String) { states[id] = state }
        fun setOutput(id: String, output: Data) { outputs[id] = output }
        fun setLastEnqueueTime(time: Long, id: String) { enqueueTimes[id] = time }
        fun setStopReason(id: String, reason: Int) { stopReasons[id] = reason }
        fun markScheduled(time: Long, id: String) { scheduleTimes[id] = time }
    }

    class ProgressTables(val database: RoomDatabase) {
        private val progress = ProgressDao(database, DeleteProgressStatement(database))

        fun progressDao() = progress
    }

    class ProgressDao(val database: RoomDatabase, val deleteStatement: DeleteProgressStatement)

    /** The works that wait on a work, read from the dependency table. */
    class DependencyTable(val database: RoomDatabase) {
        fun getDependents(id: String): ArrayList<String> {
            val dependents = ArrayList<String>()
            database.query("SELECT work_spec_id FROM dependency WHERE prerequisite_id=?", arrayOf<Any?>(id)).use { cursor ->
                while (cursor.moveToNext()) dependents.add(cursor.getString(0))
            }
            return dependents
        }
    }
}
