// Firebase remote config's success step (firebase-config is refused by the registry): the next task from a result.
package v4

import com.google.android.gms.tasks.Task

fun interface SuccessContinuation {
    fun then(result: Any?): Task<*>
}
