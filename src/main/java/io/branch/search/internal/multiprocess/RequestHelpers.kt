/*
 * Adapts BranchSearchCore requests to suspend functions. checkDoctor runs a permission check and
 * converts its outcome to a request result. awaitAppStore turns the callback-based app-store
 * request into a suspension that resumes once, either with the result containers or with an
 * exception built by cancellation or RequestFailure.
 */
package io.branch.search.internal.multiprocess

import android.content.Context
import io.branch.search.internal.BranchAppStoreRequest
import io.branch.search.internal.BranchError
import io.branch.search.internal.BranchSdkDoctorRequest
import io.branch.search.internal.RequestFailure
import io.branch.search.internal.BranchSearchCore
import io.branch.search.internal.doctor.PermissionDoctor
import io.branch.search.internal.ui.KBranchSearchResult
import io.branch.search.internal.ui.AppStoreCallback
import io.branch.search.internal.workflow.CancellationToken
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import results.toRequestResult

/**
 * Builds the message from the name and an optional query. With query "abc" it reads "AppStore w/
 * query:abc is cancelled."; with no query, the empty branch leaves two spaces between the name and
 * "is".
 */
private fun cancellation(name: String, query: String = "") =
    CancellationException(
        "$name ${
            if (query.isNotEmpty()) {
                "w/ query:$query"
            } else {
                ""
            }
        } is cancelled."
    )

// runs the permission doctor check
internal suspend fun BranchSearchCore.checkDoctor(
    context: Context,
    request: BranchSdkDoctorRequest,
    token: CancellationToken
) = PermissionDoctor().check(context).toRequestResult()

// search callback wrapped in a suspension
internal suspend fun BranchSearchCore.awaitAppStore(req: BranchAppStoreRequest, token: CancellationToken): Any = suspendCancellableCoroutine { cont
    ->
    val cancelled = AtomicBoolean(false)
    handleAppStoreRequest(
        defaultSearchContext(), req,
        object : AppStoreCallback {
            override fun onResult(query: String, result: KBranchSearchResult?, error: BranchError?) {
                // The flag lets only the first callback resume the continuation, and later
                // callbacks return at once. This matters because resuming a continuation twice
                // throws IllegalStateException.
                if (cancelled.getAndSet(true)) return

                // A non-null result wins even if an error is also given. With both null, the call
                // still fails, with a RequestFailure holding a null message and cause.
                when {
                    // success
                    result != null -> cont.resume(result.containers)
                    // failure: request was cancelled
                    error is BranchError.RequestCanceledError -> cont.resumeWithException(
                        cancellation("AppStore")
                    )
                    // failure: other
                    else -> cont.resumeWithException(
                        RequestFailure(
                            error?.toString(), error?.cause
                        )
                    )
                }
            }
        }, token
    )
}
