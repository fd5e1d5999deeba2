/*
 * Supplies the SSML importer, and throws an exception when SSML is unavailable.
 */
package io.branch.search.internal.workflow.action

import app.search5.SsmlImporter

internal object ManagerProvider : () -> SsmlImporter {
    override fun invoke(): SsmlImporter {
        if (!SsmlWorkflowAction.isAvailable()) throw Exception("SSML not initialized")
        return SsmlWorkflowAction.session().importer
    }
}
