// Stand-in for two library statics named under one short name: WorkManager 2.8's generational
// id of a work spec (over the served work-runtime 2.7.1, see stubs/workspec) and CameraX's
// callback-to-future adapter (CameraX is not served), on the app's Completer futures.
package app.executors

import androidx.work.impl.model.WorkSpec
import concurrent.callbacks.CancelableFuture
import concurrent.callbacks.CompleterHandler
import workspec.WorkGenerationalId
import workspec.WorkSpecs

object Executor2 {
    @JvmStatic
    fun generationalIdOf(workSpec: WorkSpec): WorkGenerationalId = WorkSpecs.generationalId(workSpec)

    @JvmStatic
    fun getFuture(handler: CompleterHandler): CancelableFuture<Any?> = CancelableFuture.getFuture(handler)
}
