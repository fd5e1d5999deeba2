package results

import io.branch.search.doctor.DoctorSummary

/**
 * The doctor's summary as the result of its request: the one row that the doctor route answers with.
 */
internal fun DoctorSummary.toRequestResult(): List<DoctorSummary> = listOf(this)
