/*
 * Runs repository preparation and then an index refresh. A failure in either is logged as an init
 * error and swallowed, and a failed preparation skips the refresh.
 */
package io.branch.search.internal.workflow.action

import app.search3.SsmlRequests
import app.search5.ContactActionsRepository
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger

internal class ManagerStartCoroutine(private val self: ContactActionsRepository) {

    suspend operator fun invoke() {
        try {
            self.prepare()
            SsmlRequests.refreshIndex(self)
        } catch (e: Throwable) {
            BranchLogger.e(LogCategory.Init, "SSML ERROR", e)
        }
    }
}
