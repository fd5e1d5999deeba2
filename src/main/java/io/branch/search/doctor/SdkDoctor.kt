package io.branch.search.doctor

import android.content.Context

/**
 * This is the interface that must be implemented in order to run a doctor check.
 */
public interface SdkDoctor {
    /**
     * This is the method that runs the doctor check.
     * The doctor checks will not timeout and are executed in a
     * coroutine scope.
     */
    public suspend fun check(context: Context): DoctorSummary
}
