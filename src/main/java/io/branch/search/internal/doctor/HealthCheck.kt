/*
 * A named check whose suspending diagnose inspects the app context and returns a HealthRecord.
 */
package io.branch.search.internal.doctor

import io.branch.search.doctor.HealthRecord
import io.branch.search.internal.util.AppContextHelper

internal interface HealthCheck {
    val name: String

    suspend fun diagnose(ctx: AppContextHelper): HealthRecord
}
