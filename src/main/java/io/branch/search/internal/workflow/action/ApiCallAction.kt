package io.branch.search.internal.workflow.action

import Ge.A_2
import Ge.B_2
import Ge.I_2
import Ge.K_2
import Ge.O_2
import Ge.S_2
import Ne.D_2
import api.ApiCallOutcome
import api.ApiCaller
import api.result.InputError
import api.RequestType
import api.result.Result
import io.branch.search.internal.AnalyticsManager
import io.branch.search.internal.logger.api.BranchLogger
import io.branch.search.internal.network.ConnectivityMonitor
import io.branch.search.internal.transport.NetworkLimitException
import io.branch.search.internal.transport.TransportChannel
import io.branch.search.internal.transport.UnauthorizedException
import io.branch.search.internal.transport.addException
import io.branch.search.internal.transport.parseAnalyticsPayload
import app.workflow.WorkflowController
import org.json.JSONException
import org.json.JSONObject
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * [ApiCaller] that executes workflow API requests over OkHttp and reports their outcome.
 */
internal class ApiCallAction(
    private val connectivityMonitor: ConnectivityMonitor,
    private val analytics: AnalyticsManager,
    private val okHttpProvider: (TransportChannel) -> I_2,
) : ApiCaller {

    /**
     * Appends all params to baseUrl as query parameters.
     *
     * @param baseUrl The base url.
     * @param params The params to append.
     * @return A new url with the query parameters appended or `null` if url is invalid.
     */
    private fun buildUrl(baseUrl: String, params: Map<String, String>?): String? {
        // Without params the base url is returned unparsed, so an invalid url only yields null
        // when params are given.
        if (params == null) return baseUrl
        var httpUrl: B_2? = null
        try {
            httpUrl = A_2()
                .apply { o(null, baseUrl) }
                .m()
        } catch (e: IllegalArgumentException) {
            // The return will be null.
        }
        // A parse failure leaves httpUrl null, so the chain returns null and doCall reports
        // "Invalid params".
        return httpUrl?.f()?.also { httpUrlBuilder ->
            params.entries.forEach {
                httpUrlBuilder.l(it.key, it.value)
            }
        }?.toString()
    }

    /**
     * Helper to report errors via log and trackEvent.
     *
     * @param result Used to accumulate errors.
     * @param event The analytics event to report the error under.
     * @param error The error.
     */
    private fun reportError(result: Result.Builder, event: JSONObject?, error: String) {
        BranchLogger.d {
            error }
        // The list is created only when an error is reported, so a clean result keeps errors null.
        result.errors = result.errors ?: ArrayList()
        result.errors?.add(error)
        // With an event, the error reaches analytics once inside the api_calls event. Without one,
        // it is logged as a NetworkDelegate failure instead, never both.
        if (event != null) {
            event.addException(error)
            recordApiCall(event)
        } else {
            // If the event is null we'll log the error to analytics ourselves.
            // Otherwise, adding it to the event will make sure the same happens
            logNetworkDelegateError(error)
        }
    }

    /**
     * Helper to record an API call event using [AnalyticsManager].
     * @param event The event to record.
     */
    private fun recordApiCall(event: JSONObject) {
        analytics.recordEvent("api_calls", event, isInternal = false)
    }

    private fun logNetworkDelegateError(error: String) {
        analytics.logFailure("NetworkDelegate", error)
    }

    override fun doCall(type: RequestType,
                        url: String,
                        channel: String,
                        headers: Map<String, String>?,
                        body: Map<String, Any?>?,
                        queryParams: Map<String, String>?,
                        workflowController: WorkflowController?,
                        tag: String?)
    : ApiCallOutcome {
        // Upper-casing lets the channel name match in any case.
        val channelString = channel.uppercase()
        val endPointEnum = TransportChannel.toChannel(channelString)
        // An unknown channel returns before any request is built or sent.
        if (endPointEnum == TransportChannel.NOT_A_CHANNEL) {
            val errMsg = "Invalid channel: $channel"
            val inputError = InputError(errMsg)
            logNetworkDelegateError(errMsg)
            return inputError
        }

        // Add the parameters from the endpoint to the url and return any errors
        val requestUrl = buildUrl(url, queryParams)
        // Null here means params were given but the base url could not be parsed.
        if (requestUrl == null) {
            val errMsg = "Invalid params: $queryParams"
            val inputError = InputError(errMsg)
            logNetworkDelegateError(errMsg)
            return inputError
        }

        var response: S_2? = null
        var analyticsPayload: JSONObject? = null
        val request = ActionHeaders.addHeaders(K_2().apply { h(requestUrl) }, headers).run {
            g(String::class.java, tag)
            val bodyStr = body?.let { JSONObject(it).toString() }
            bodyStr?.let { O_2.b(it, d3.o_2.w("application/json; charset=utf-8")) }
                .let { d(type.name, it) }
            b()
        }

        return Result.Builder()
            .run {
                status = null
                message = null
                errors = null
                content = null
                try {

                    // No network is thrown as UnauthorizedException so it lands in the
                    // connectivity-error branch below.
                    if (!connectivityMonitor.isNetworkAvailable) {
                        throw UnauthorizedException()
                    }

                    val call = okHttpProvider.invoke(endPointEnum)
                        .b(request)

                    // The listener is registered before the active check, so a later cancel aborts
                    // the call. If the workflow is already cancelled, ensureActive throws and the
                    // request never runs.
                    workflowController?.addListener {
                        call.cancel()
                    }
                    workflowController?.ensureActive()

                    response = call.f()

                    // Until this line runs, analyticsPayload stays null, so earlier failures are
                    // logged as NetworkDelegate failures rather than api_calls events.
                    analyticsPayload = response?.parseAnalyticsPayload("NetworkDelegate")

                    status = response?.j_2?.toLong()
                    message = response?.i

                    val contentString = response?.m?.string()
                    if (contentString  == null) {
                        reportError(this, analyticsPayload, "Null response body")
                        // This returns from inside try, but finally still runs and closes the
                        // response.
                        return Result(status, message, errors, content)
                    }

                    // Responses with a status code other than 200 are reported as errors
                    if (response?.j_2 == 200) {
                        // Add api to internal analytics for monitoring.
                        analyticsPayload?.let {
                            // Successful calls are recorded here. Failed calls are recorded
                            // through reportError.
                            recordApiCall(it)
                        }
                        // Only status 200 sets content. Any other code, even another 2xx, leaves
                        // content null and is reported as an error.
                        content = contentString
                    } else {
                        var errorJson = try {
                            JSONObject(contentString)
                        } catch (je: JSONException) {
                            // A non-JSON error body reports the parse exception, not the body
                            // text.
                            reportError(this, analyticsPayload, "${je::class.java.simpleName}:${je.message}")
                            return Result(status, message, errors, content)
                        }
                        // A body like {"error":{"message":"x"}} reports only {"message":"x"}; any
                        // other JSON is reported whole.
                        if (errorJson.has("error") &&
                            errorJson.getJSONObject("error").has("message")
                        ) {
                            errorJson = errorJson.getJSONObject("error")
                        }
                        reportError(this, analyticsPayload, errorJson.toString())
                    }
                } catch (e: java.lang.Exception) {
                    // Formatted as simple class name and message, e.g.
                    // "SocketTimeoutException:timeout".
                    val error = "${e::class.java.simpleName}:${e.message}"
                    when (e) {
                        is D_2,
                        is SocketException,
                        is SocketTimeoutException,
                        is UnauthorizedException,
                        is UnknownHostException
                        -> {
                            reportError(this, analyticsPayload, "Connectivity error: $error")
                        }
                        is NetworkLimitException -> {
                            reportError(this, analyticsPayload, "Network limit exceeded")
                        }
                        else -> {
                            reportError(this, analyticsPayload, "Unknown error: $error")
                        }
                    }
                } finally {
                    try {
                        // A failure while closing adds to errors and does not replace the status
                        // or content already set.
                        if (response?.m != null) {
                            response?.close()
                        }
                    } catch (e: java.lang.Exception) {
                        reportError(this, analyticsPayload, "exception closing OkHttp response. ${e.message}")
                    }
                }
                // Reached after a caught exception as well, so status and message may be set
                // alongside errors.
                Result(status, message, errors, content)
            }
    }

    companion object
}
