package io.branch.search.doctor

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Combined result of one or more doctor checks.
 */

@Parcelize
public class DoctorSummary (
    /**
     * The health status of the sdk over all the doctor checks.
     */
    public val healthStatus: HealthStatus,

    /**
     * The doctor checks that were run.
     */
    public val summary: List<DoctorCheckData>,

) : Parcelable {
    /**
     * Returns the more severe of the two statuses.
     */
    private fun mergeStatus(status: HealthStatus, other: HealthStatus): HealthStatus {
        // Severity order is ERROR, then WARNING, then SUCCESS; a single ERROR on either side wins,
        // and SUCCESS results only when neither side is ERROR or WARNING.
        return when {
            status == HealthStatus.ERROR || other == HealthStatus.ERROR -> HealthStatus.ERROR
            status == HealthStatus.WARNING || other == HealthStatus.WARNING -> HealthStatus.WARNING
            else -> HealthStatus.SUCCESS
        }
    }

    /**
     * Combines two summaries into one with the merged status.
     */
    public operator fun plus(other: DoctorSummary): DoctorSummary {
        // The other summary's checks come first, so a + b lists b's checks before a's.
        return DoctorSummary(
            mergeStatus(this.healthStatus, other.healthStatus),
            other.summary + this.summary
        )
    }
}
