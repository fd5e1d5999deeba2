/*
 * Creates the SSML repository from the app scope, the stored context and the warning logger. It
 * then launches the repository's preparation and index refresh in the background and returns
 * before they finish, so the trace section spans only creation and launch.
 */
package io.branch.search.internal.workflow.action

import app.search5.ContactActionsRepository
import android.os.Trace
import io.branch.search.internal.workflow.action.WarnLoggerConfig.INSTANCE as CommonLogger
import io.branch.search.internal.util.BranchScopes
import kotlinx.coroutines.launch

internal object ManagerFactory : () -> ContactActionsRepository {

    override fun invoke(): ContactActionsRepository {
        Trace.beginSection("SSMLInit")

        val manager = ContactActionsRepository.create(BranchScopes.appScope, SsmlWorkflowAction.currentContext(), CommonLogger)

        BranchScopes.appScope.launch { ManagerStartCoroutine(manager)() }

        Trace.endSection()
        return manager
    }
}
