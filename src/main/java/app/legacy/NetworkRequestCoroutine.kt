/*
 * Turns one fully described request into a suspending call. execute launches executeRequest on
 * AppDispatchers.scope with AppDispatchers.dispatcher and resumes the waiting caller with the map
 * it returns. Every request input is fixed at construction, so each instance stands for exactly
 * one request.
 */
package app.legacy

import api.result.HttpMethod
import app.workflow.WorkflowController
import kotlin.coroutines.resume
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Runs the request on the shared scope and dispatcher and suspends until it completes,
 * so it can be wrapped in a withTimeoutOrNull block.
 */
internal class NetworkRequestCoroutine(
    private val presenter: AlteFenPresenter,
    private val method: HttpMethod,
    private val url: String,
    private val channel: String,
    private val headers: Map<String, String>?,
    private val payload: Map<String, Any?>?,
    private val params: Map<String, Any?>?,
    private val signal: WorkflowController?,
    private val requestId: String?
) {
    /**
     * The result is exactly the map executeRequest returns. This method applies no timeout itself,
     * so any limit on the wait must come from the caller.
     */
    suspend fun execute(): Map<String, Any?> {
        // No cancellation handler is registered. If the caller is cancelled, the launched job
        // keeps running on the shared scope, and its later resume is ignored.
        return suspendCancellableCoroutine { continuation ->
            AppDispatchers.scope.launch(AppDispatchers.dispatcher) {
                continuation.resume(
                    executeRequest(
                        signal = signal,
                        presenter = presenter,
                        method = method,
                        url = url,
                        channel = channel,
                        headers = headers,
                        payload = payload,
                        params = params,
                        requestId = requestId
                    )
                )
            }
        }
    }
}
