package app.search5

import kotlin.jvm.internal.Ref

suspend fun viewCountUpdate(repository: ContactActionsRepository, resetFlag: Ref.BooleanRef, first: Boolean, second: Boolean, idHashes: Ref.ObjectRef<*>) {
    // The query and both puts run inside one write transaction.
    repository.database().store.runInTx(ViewCountTask(resetFlag, repository, first, second, idHashes))
}
