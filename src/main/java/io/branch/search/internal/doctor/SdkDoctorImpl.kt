package io.branch.search.internal.doctor

import bridge.BranchApiResponse
import bridge.BranchRestClient
import analytics.bridge.RequestCallback
import android.content.Context
import io.branch.search.doctor.DoctorCheckData
import io.branch.search.doctor.DoctorSummary
import io.branch.search.doctor.HealthRecord
import io.branch.search.doctor.HealthStatus
import io.branch.search.doctor.SdkDoctor
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.suspendCancellableCoroutine

internal class SdkDoctorImpl : SdkDoctor {
    private fun errorSummary(errorMessage: String): DoctorSummary {
        val status = HealthStatus.ERROR
        return DoctorSummary(
            status, listOf(
                DoctorCheckData("BRANCH-DOCTOR", HealthRecord(status, errorMessage))
            )
        )
    }

    private fun mergeSummaries(summaries: List<DoctorSummary>): DoctorSummary {
        if (summaries.isEmpty()) {
            return errorSummary("SDK doctor empty result")
        }
        // The fold starts from a SUCCESS summary with no checks, so the merged status comes only
        // from what plus combines from each server summary.
        return summaries.fold(DoctorSummary(HealthStatus.SUCCESS, listOf())) { acc, summary ->
            acc.plus(summary)
        }

    }

    private suspend fun runDoctor(): DoctorSummary {
        return suspendCancellableCoroutine { cont ->
            BranchRestClient.getManager()?.sdkDoctor(object : RequestCallback {
                override fun onResults(branchApiResponse: BranchApiResponse<List<DoctorSummary>>) {
                    val result = branchApiResponse.result
                    val summary = when {
                        // Order matters: isOther is tested before wasCancelled, and only a result
                        // that is neither uses the returned data.
                        result.isOther() ->
                            errorSummary(result.detail ?: "Invocation error")
                        result.wasCancelled() -> errorSummary("SDK Doctor call was canceled")
                        else -> mergeSummaries(branchApiResponse.data)
                    }
                    // The onCancellation handler is empty, so a result arriving after the timeout
                    // has cancelled the coroutine is dropped.
                    cont.resume(summary) { }
                }
            })
        }

    }

    override suspend fun check(context: Context): DoctorSummary {
        // Single storage check
        val storageSummary = StorageDoctor().check(context)
        // The 4000 ms timeout is the only thing that ends the wait if getManager() returns null
        // and the callback never fires. Its TimeoutCancellationException is an Exception, so it
        // becomes an error summary.
        val bridgeSummary = try {
            withTimeout<DoctorSummary>(4000L) {
                runDoctor()
            }
        } catch (exception: Exception) {
            errorSummary(
                exception.localizedMessage ?: "Unknown exception"
            )
        }
        // Storage results always come first, and the bridge result is appended even when it is an
        // error.
        return storageSummary + bridgeSummary
    }
}
