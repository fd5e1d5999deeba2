/*
 * A health check that reports whether a BranchSearchCore instance exists, retrying the lookup
 * before it fails.
 */
package io.branch.search.internal.doctor

import io.branch.search.doctor.HealthRecord
import io.branch.search.doctor.HealthStatus
import io.branch.search.internal.BranchSearchCore
import io.branch.search.internal.util.AppContextHelper

internal class SearchInstanceCheck : HealthCheck {
    override val name: String = "Branch Search instance init"

    override suspend fun diagnose(ctx: AppContextHelper): HealthRecord {
        // Any non-null instance returned by retry passes the check. A null result after retrying
        // gives ERROR.
        val search = retry({ BranchSearchCore.getInstance() }, 3000)
        return if (search != null) {
            HealthRecord(HealthStatus.SUCCESS, "Branch search instance initialized")
        } else {
            HealthRecord(HealthStatus.ERROR, "Branch search instance was not created")
        }
    }
}
