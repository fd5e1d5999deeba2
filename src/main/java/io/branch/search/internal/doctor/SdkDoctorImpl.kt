/*
 * Builds one health summary for the SDK. A local storage check runs first. A doctor request then
 * goes through the navigator client, and its callback result is awaited under a 4000 ms timeout.
 * Callback error statuses and thrown exceptions become single-entry ERROR summaries, while
 * successful results are folded together, so check returns storage findings plus bridge findings.
 */
package io.branch.search.internal.doctor

import analytics.bridge.BestMatchClickHandler
import analytics.bridge.RequestCallback
import android.content.Context
import io.branch.search.doctor.DoctorCheckData
import io.branch.search.doctor.DoctorSummary
import io.branch.search.doctor.HealthRecord
import io.branch.search.doctor.HealthStatus
import io.branch.search.doctor.SdkDoctor
import io.branch.search.internal.BranchSdkDoctorRequest
import io.branch.search.internal.multiprocess.CallMode
import io.branch.search.internal.multiprocess.ProviderRoute
import io.branch.search.internal.util.BranchNavigatorHolder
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

    /**
     * Folds from an empty SUCCESS summary using plus, so a list [a, b] becomes (SUCCESS + a) + b;
     * an empty list returns an error summary instead.
     */
    private fun mergeSummaries(summaries: List<DoctorSummary>): DoctorSummary {
        if (summaries.isEmpty()) {
            return errorSummary("SDK doctor empty result")
        }
        return summaries.fold(DoctorSummary(HealthStatus.SUCCESS, listOf())) { acc, summary ->
            acc.plus(summary)
        }

    }

    private suspend fun runDoctor(): DoctorSummary {
        return suspendCancellableCoroutine { cont ->
            BranchNavigatorHolder.getNavigatorClient()?.onRequest(
                CallMode.SingleCall,
                ProviderRoute.DoctorRoute,
                object : RequestCallback {
                    override fun onResults(result: BestMatchClickHandler) {
                        val status = result.status
                        // isOther is tested before wasCancelled, so a status matching both reports
                        // its detail text. A results value that is absent or not a List becomes
                        // empty and non-DoctorSummary entries are dropped, so both cases end in
                        // the "empty result" error.
                        val summary = when {
                            status?.isOther == true ->
                                errorSummary(status.detail ?: "Invocation error")
                            status?.wasCancelled() == true -> errorSummary("SDK Doctor call was canceled")
                            else -> mergeSummaries((result.results as? List<*>).orEmpty().filterIsInstance<DoctorSummary>())
                        }
                        cont.resume(summary) { }
                    }
                },
                BranchSdkDoctorRequest()
            )
        }

    }

    override suspend fun check(context: Context): DoctorSummary {
        // Single storage check
        val storageSummary = (StorageDoctor() as BranchDoctor).check(context)
        val bridgeSummary = try {
            // If no navigator client is held, nothing resumes the continuation, so this timeout
            // ends the wait; the TimeoutCancellationException it throws is an Exception and is
            // caught below.
            withTimeout<DoctorSummary>(4000L) {
                runDoctor()
            }
        } catch (exception: Exception) {
            errorSummary(
                exception.localizedMessage ?: "Unknown exception"
            )
        }
        return storageSummary + bridgeSummary
    }
}
