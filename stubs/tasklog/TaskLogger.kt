@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

// OkHttp's task log lines under the name the copied task-runner loop calls them by (OkHttp 4.12's own
// log(task, queue, message) is file-private): writes through OkHttp's taskLog and formatDuration.
package tasklog

import okhttp3.internal.concurrent.Task
import okhttp3.internal.concurrent.TaskQueue
import okhttp3.internal.concurrent.taskLog

object TaskLogger {
    @JvmStatic
    fun log(task: Task, queue: TaskQueue, message: String) = taskLog(task, queue) { message }

    @JvmStatic
    fun formatDuration(ns: Long): String = okhttp3.internal.concurrent.formatDuration(ns)
}
