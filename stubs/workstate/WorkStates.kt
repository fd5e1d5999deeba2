// Stand-in for WorkManager 2.8's state helpers, on the served work-runtime 2.7.1's WorkInfo.State.
package workstate

import androidx.work.WorkInfo

object WorkStates {
    @JvmStatic
    fun isFinished(state: WorkInfo.State): Boolean = state.isFinished
}
