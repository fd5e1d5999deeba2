package io.branch.search.doctor

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Health status result from one [SdkDoctor] check.
 */

@Parcelize
public class HealthRecord(
    /**
     * The overall status of the doctor check.
     */
    public val status: HealthStatus,
    /**
     * The name of the doctor check being checked.
     */
    public val doctorCheck: String? = null,
) : Parcelable
