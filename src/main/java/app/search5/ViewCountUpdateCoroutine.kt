/*
 * Runs the kind-0 ViewCountTask inside one ObjectBox write transaction, so the reset and the
 * increments are committed together or not at all. The class makes the same call with its
 * arguments captured for later invocation.
 */
package app.search5

import kotlin.jvm.internal.Ref

suspend fun viewCountUpdate(repository: ContactActionsRepository, resetFlag: Ref.BooleanRef, first: Boolean, second: Boolean, idHashes: Ref.ObjectRef<*>) {
    // runInTx runs the task synchronously on the calling thread.
    repository.database().store.runInTx(ViewCountTask(resetFlag, repository, first, second, idHashes))
}

/** [viewCountUpdate] as a task object, in the form the zero-state loader launches it. */
internal class ViewCountUpdateCoroutine(
    private val repository: ContactActionsRepository,
    private val resetFlag: Ref.BooleanRef,
    private val first: Boolean,
    private val second: Boolean,
    private val idHashes: Ref.ObjectRef<*>
) {
    suspend operator fun invoke() = viewCountUpdate(repository, resetFlag, first, second, idHashes)
}
