// Firebase remote config's continuation (firebase-config is refused by the registry): the next value from a finished task.
package v4

import com.google.android.gms.tasks.Task

fun interface TaskContinuation {
    fun continueWith(task: Task<*>): Any?
}
