/*
 * Decides whether SSML can run. Only when SSML is enabled does it look up the repository class,
 * without running its static initializers, and log the outcome. A missing class gives false, and a
 * disabled SSML gives false with no lookup and no log.
 */
package io.branch.search.internal.workflow.action

import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger

internal object ClassAvailabilityCheck : () -> Boolean {

    override fun invoke(): Boolean {
        var isPresent = false
        if (SsmlWorkflowAction.isEnabled()) {
            isPresent = try {
                Class.forName(
                    "app.search5.ContactActionsRepository",
                    false,
                    SsmlWorkflowAction::class.java.classLoader
                )
                true
            } catch (e1: ClassNotFoundException) {
                false
            }
            BranchLogger.d(LogCategory.WorkflowExecution, null, AvailabilityLogMessage(isPresent))
        }

        return isPresent
    }
}
