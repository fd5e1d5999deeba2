/*
 * Runs each health check in list order, one after another, and pairs each result with its check
 * name. It then folds all the statuses into one summary status.
 */
package io.branch.search.internal.doctor

import android.content.Context
import io.branch.search.doctor.DoctorCheckData
import io.branch.search.doctor.DoctorSummary
import io.branch.search.doctor.HealthStatus
import io.branch.search.doctor.SdkDoctor
import io.branch.search.internal.util.AppContextHelper

internal interface BranchDoctor : SdkDoctor {

    val checks: List<HealthCheck>

    override suspend fun check(context: Context): DoctorSummary {
        val ctx = AppContextHelper(context)
        val data = checks.map { hc -> DoctorCheckData(hc.name, hc.diagnose(ctx)) }
        val statuses = data.map { it.record.status }
        // ERROR outranks WARNING. Any status other than SUCCESS, ERROR or WARNING also counts as
        // ERROR. An empty checks list yields SUCCESS.
        val status = when {
            statuses.any { it == HealthStatus.ERROR } -> HealthStatus.ERROR
            statuses.any { it == HealthStatus.WARNING } -> HealthStatus.WARNING
            statuses.any { it != HealthStatus.SUCCESS } -> HealthStatus.ERROR
            else -> HealthStatus.SUCCESS
        }
        return DoctorSummary(status, data)
    }
}
