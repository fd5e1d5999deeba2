package io.branch.search.doctor

import io.branch.search.internal.BranchTestProcess
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The SDK doctor: the storage checks run in the app process and the doctor request is answered by
 * the search process's provider with its permission checks.
 */
@RunWith(RobolectricTestRunner::class)
class SdkDoctorRunnerTest {

    @Test
    fun doctorRequestReportsTheSearchProcessChecks() {
        val app = RuntimeEnvironment.getApplication()
        BranchTestProcess.start(app).stop()
        var summary: DoctorSummary? = null
        SdkDoctorRunner.execute(app) { summary = it }
        BranchTestProcess.await { summary }
        // The search process's permission checks come back beside the app's storage checks.
        val checks = summary!!.summary.associate { it.checkName to it.record.status }
        assertEquals(HealthStatus.SUCCESS, checks["AppUsageStats Permissions"])
        assertEquals(null, checks["BRANCH-DOCTOR"])
    }
}
