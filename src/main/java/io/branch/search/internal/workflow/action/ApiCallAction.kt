package io.branch.search.internal.workflow.action

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import api.ApiCallOutcome
import api.ApiCaller
import api.result.InputError
import api.RequestType
import api.result.Builder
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
    private val okHttpProvider: (TransportChannel) -> OkHttpClient,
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
        // A parse failure gives null, and doCall reports "Invalid params".
        val httpUrl = baseUrl.toHttpUrlOrNull() ?: return null
        return httpUrl.newBuilder().also { httpUrlBuilder ->
            params.entries.forEach {
                httpUrlBuilder.addQueryParameter(it.key, it.value)
            }
        }.build().toString()
    }

    /**
     * Helper to report errors via log and trackEvent.
     *
     * @param result Used to accumulate errors.
     * @param event The analytics event to report the error under.
     * @param error The error.
     */
    private fun reportError(result: Builder, event: JSONObject?, error: String) {
        BranchLogger.d {
            error }
        // The list is created only when an error is reported, so a clean result keeps errors null.
        result.errors = (result.errors ?: emptyList()) + error
        // With an event, the error reaches analytics once inside the api_calls event. Without one,
        // it is logged as a NetworkDelegate failure instead, never both.
        if (event != null) {
            addException(event, error)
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
        analytics.recordEvent("api_calls", event, false)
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

        var response: Response? = null
        var analyticsPayload: JSONObject? = null
        val request = ActionHeaders.addHeaders(Request.Builder().url(requestUrl), headers).run {
            tag(String::class.java, tag)
            val bodyStr = body?.let { JSONObject(it).toString() }
            bodyStr?.toRequestBody("application/json; charset=utf-8".toMediaType())
                .let { method(type.name, it) }
            build()
        }

        return Builder()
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
                        .newCall(request)

                    // The listener is registered before the active check, so a later cancel aborts
                    // the call. If the workflow is already cancelled, ensureActive throws and the
                    // request never runs.
                    workflowController?.addListener {
                        call.cancel()
                    }
                    workflowController?.ensureActive()

                    response = call.execute()

                    // Until this line runs, analyticsPayload stays null, so earlier failures are
                    // logged as NetworkDelegate failures rather than api_calls events.
                    analyticsPayload = response?.let { parseAnalyticsPayload(it, "NetworkDelegate") }

                    status = response?.code?.toLong()
                    message = response?.message

                    val contentString = response?.body?.string()
                    if (contentString  == null) {
                        reportError(this, analyticsPayload, "Null response body")
                        // This returns from inside try, but finally still runs and closes the
                        // response.
                        return Result(status, message, errors, content)
                    }

                    // Responses with a status code other than 200 are reported as errors
                    if (response?.code == 200) {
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
                        if (response?.body != null) {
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
