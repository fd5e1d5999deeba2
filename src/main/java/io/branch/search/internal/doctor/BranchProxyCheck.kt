/*
 * A health check that reports whether SearchProxy has been initialized, retrying the lookup before
 * it gives up.
 */
package io.branch.search.internal.doctor

import io.branch.search.doctor.HealthRecord
import io.branch.search.doctor.HealthStatus
import io.branch.search.internal.multiprocess.SearchProxy
import io.branch.search.internal.util.AppContextHelper

internal class BranchProxyCheck : HealthCheck {
    override val name: String = "Branch Search instance init"

    override suspend fun diagnose(ctx: AppContextHelper): HealthRecord {
        // takeIf turns false into null, so retry sees a non-null value only once the proxy is
        // initialized. A null result fails the check.
        val success = retry({ SearchProxy.isInitialized.takeIf { it } }, 3000)
        return if (success == true) {
            HealthRecord(HealthStatus.SUCCESS, "Branch proxy initialized")
        } else {
            HealthRecord(HealthStatus.ERROR, "Branch proxy instance was not created")
        }
    }
}
