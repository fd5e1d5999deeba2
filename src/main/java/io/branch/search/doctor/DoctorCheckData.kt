package io.branch.search.doctor

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Result of a single doctor check.
 */
@Parcelize
public class DoctorCheckData (
    /**
     * The name of the doctor check that was run.
     */
    public val checkName: String,
    /**
     * The [HealthRecord] status from a health check.
     */
    public val record: HealthRecord,
) :
    Parcelable
