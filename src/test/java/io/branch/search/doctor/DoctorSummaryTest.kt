/*
 * Merges one-check DoctorSummary values with + and checks that the merged status is the worst one
 * and that every check survives.
 */
package io.branch.search.doctor

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DoctorSummaryTest {

    private fun summary(status: HealthStatus, check: String) =
        DoctorSummary(status, listOf(DoctorCheckData(check, HealthRecord(status, check))))

    @Test
    fun mergedSummaryKeepsTheWorstStatusAndEveryCheck() {
        val storage = summary(HealthStatus.SUCCESS, "storage")
        val warned = storage + summary(HealthStatus.WARNING, "usage")
        assertEquals(HealthStatus.WARNING, warned.healthStatus)

        val failed = warned + summary(HealthStatus.ERROR, "proxy")
        assertEquals(HealthStatus.ERROR, failed.healthStatus)
        // The check merged last comes first, and the check merged first comes last.
        assertEquals(listOf("proxy", "usage", "storage"), failed.summary.map { it.checkName })
    }
}
