/*
 * Reads the request arguments from a WorkflowContext through callFunction and picks the HTTP
 * method. It then runs executeRequest, either through NetworkRequestCoroutine under
 * withTimeoutOrNull or directly on AppDispatchers.scope. Only the timed path can produce null, and
 * that null becomes an errors map.
 */
package app.legacy

import api.result.HttpMethod
import app.expression.WorkflowContext
import app.workflow.WorkflowController
import kotlin.coroutines.resume
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Performs a network request described by the workflow's arguments.
 * Throws an exception if the url or channel are not provided; when the timeout
 * elapses an error map is returned instead.
 */
internal class RequestParamsCoroutine(
    private val context: WorkflowContext,
    private val presenter: AlteFenPresenter
) {
    suspend fun execute(): Map<String, Any?> {
        // A missing or non-String url fails before any request is launched; channel on the next
        // line behaves the same way.
        val url = context.callFunction("url") as? String ?: throw IllegalArgumentException("Required argument 'url' returned null")
        val channel = context.callFunction("channel") as? String ?: throw IllegalArgumentException("Required argument 'channel' returned null")
        // An optional argument of the wrong type becomes null. These map casts are unchecked, so
        // their key and value types are not verified here.
        val headers = context.callFunction("headers") as? Map<String, String>
        val payload = context.callFunction("payload") as? Map<String, Any?>
        val params = context.callFunction("params") as? Map<String, Any?>

        // A limit applies only when the argument is a Long. An Int or any other type casts to
        // null, and the request then runs with no timeout.
        val timeout = context.callFunction("timeout") as? Long
        val signal = context.callFunction("signal") as? WorkflowController
        val requestId = context.callFunction("requestId") as? String

        // Any non-null payload selects POST, even an empty map; without a payload the request is a
        // GET.
        val method = if (payload != null) HttpMethod.POST else HttpMethod.GET

        val result = if (timeout != null) {
            // The timeout is in milliseconds. For example, with 500 the wait is cancelled after
            // 500 ms and this block yields null.
            withTimeoutOrNull(timeout) {
                NetworkRequestCoroutine (
                    presenter = presenter,
                    method = method,
                    url = url,
                    channel = channel,
                    headers = headers,
                    payload = payload,
                    params = params,
                    signal = signal,
                    requestId = requestId
                ).execute()
            }
        } else {
            // The same launch-and-resume pattern as NetworkRequestCoroutine, written inline for
            // the untimed case.
            suspendCancellableCoroutine<Map<String, Any?>> { continuation ->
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

        // Null can only come from the timed path, so the message always contains a number, e.g.
        // "Timed out after 500ms".
        return result ?: mutableMapOf<String, Any?>(
            "errors" to listOf("Timed out after ${timeout}ms")
        )
    }
}
