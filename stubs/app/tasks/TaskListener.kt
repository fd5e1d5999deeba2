// Firebase remote config's success continuation (firebase-config is refused by the registry): the next task
// from a result.
package app.tasks

import com.google.android.gms.tasks.Task

fun interface TaskListener<A, B> {
    fun scheduleUpload(values: A): Task<B>
}
