// Firebase remote config's continuation (firebase-config is refused by the registry): the next value from a finished task.
package v4

fun interface TaskContinuation {
    fun continueWith(task: Task): Any?
}
