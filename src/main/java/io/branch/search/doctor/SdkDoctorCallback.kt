package io.branch.search.doctor

/**
 * Receives the summary of a doctor run started by [SdkDoctorRunner.execute].
 */
public fun interface SdkDoctorCallback {
    public fun result(summary: DoctorSummary)
}
