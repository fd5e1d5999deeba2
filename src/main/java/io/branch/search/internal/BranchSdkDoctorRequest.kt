/*
 * Holds no data; its kept static create factory returns a new empty instance on each call.
 */
package io.branch.search.internal

import androidx.annotation.Keep
import kotlin.jvm.JvmStatic

internal class BranchSdkDoctorRequest {
    @Keep
    companion object {
        @JvmStatic
        fun create(): BranchSdkDoctorRequest {
            return BranchSdkDoctorRequest()
        }
    }
}
