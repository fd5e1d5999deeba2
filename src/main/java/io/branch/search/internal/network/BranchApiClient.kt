/*
 * Builds GET and POST requests with OkHttp and runs each through one shared execute step that
 * turns the call into an Outcome. The client is built on first use from the core passed then, and
 * reused for every later call. Transport exceptions become connectivity or timeout errors, and
 * HTTP statuses are sorted into success, bad request or server error. Every response is closed
 * once read, except the successful body stream of postJson, which the caller owns.
 */
package io.branch.search.internal.network

import io.branch.search.internal.BranchSearchCore
import io.branch.search.internal.LocalError
import io.branch.search.internal.transport.TransportChannel
import io.branch.search.internal.transport.UnauthorizedException
import io.branch.search.internal.util.Outcome
import java.io.IOException
import java.io.InterruptedIOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * Sends the library's requests on one [channel], through the channel's client and its
 * interceptors. A 2xx answer is a success; anything else, or a failed call, is a [LocalError].
 */
internal class BranchApiClient(private val channel: TransportChannel) {

    @Volatile
    private var client: OkHttpClient? = null

    /**
     * Double-checked locking: the second check inside the lock stops two threads racing on first
     * use from each building a client; later cores passed in are ignored.
     */
    private fun client(core: BranchSearchCore): OkHttpClient = client ?: synchronized(this) {
        client ?: channel.getOkHttpClient(core.logger, core.eventLogger, core.networkClient, core.database)
            .also { client = it }
    }

    /**
     * GETs [url] and answers with its JSON object.
     */
    suspend fun getJson(
        url: String,
        core: BranchSearchCore,
        requestId: String?,
        expectedContentType: String = "application/json"
    ): Outcome {
        // The request id goes on as a String tag, so interceptors can read it through
        // request.tag(String::class.java).
        val request = Request.Builder().url(url).get()
            .header("Accept", expectedContentType)
            .tag(String::class.java, requestId)
            .build()
        // An empty body is read as "{}", so a 2xx with no content yields an empty JSONObject; a
        // malformed body throws JSONException, which execute maps to a failure.
        return execute(core, request) { response -> JSONObject(response.body?.string().orEmpty().ifEmpty { "{}" }) }
    }

    /**
     * POSTs [payload] as JSON to [url] and answers with the stream of the response body, which the
     * caller reads and closes.
     */
    suspend fun postJson(url: String, payload: String, core: BranchSearchCore, sessionId: String): Outcome {
        val request = postRequest(url, payload, sessionId)
        return execute(core, request, closeResponse = false) { response -> response.body!!.byteStream() }
    }

    /**
     * POSTs [payload] as JSON to [url] and answers with the JSON object of the response.
     */
    suspend fun post(url: String, payload: String, core: BranchSearchCore, sessionId: String): Outcome {
        val request = postRequest(url, payload, sessionId)
        return execute(core, request) { response -> JSONObject(response.body?.string().orEmpty().ifEmpty { "{}" }) }
    }

    private fun postRequest(url: String, payload: String, sessionId: String): Request =
        Request.Builder().url(url)
            .post(payload.toRequestBody(JSON))
            .tag(String::class.java, sessionId)
            .build()

    private suspend fun execute(
        core: BranchSearchCore,
        request: Request,
        closeResponse: Boolean = true,
        read: (Response) -> Any
    ): Outcome {
        val response = try {
            client(core).newCall(request).awaitResponse()
        } catch (e: UnauthorizedException) {
            // InterruptedIOException, which includes socket timeouts, is a subclass of
            // IOException, so it must be caught first or every timeout would be reported as no
            // connectivity.
            return Outcome.Failure(LocalError(LocalError.ErrorCode.BRANCH_NO_CONNECTIVITY_ERR, e))
        } catch (e: InterruptedIOException) {
            return Outcome.Failure(LocalError(LocalError.ErrorCode.REQUEST_TIMED_OUT_ERR, e))
        } catch (e: IOException) {
            return Outcome.Failure(LocalError(LocalError.ErrorCode.BRANCH_NO_CONNECTIVITY_ERR, e))
        }
        // Starts from the caller's choice, and every failure path sets it to true, so only a
        // successful postJson leaves the response open.
        var close = closeResponse
        try {
            return when {
                response.isSuccessful -> try {
                    Outcome.Success(read(response))
                } catch (e: JSONException) {
                    close = true
                    Outcome.Failure(LocalError(LocalError.ErrorCode.INTERNAL_SERVER_ERR, e))
                }
                // For example, 404 gives BAD_REQUEST_ERR with "HTTP 404", while a 503 or any other
                // non-2xx code falls to INTERNAL_SERVER_ERR.
                response.code in 400..499 -> {
                    close = true
                    Outcome.Failure(LocalError(LocalError.ErrorCode.BAD_REQUEST_ERR, "HTTP ${response.code}"))
                }
                else -> {
                    close = true
                    Outcome.Failure(LocalError(LocalError.ErrorCode.INTERNAL_SERVER_ERR, "HTTP ${response.code}"))
                }
            }
        } finally {
            if (close) response.close()
        }
    }

    companion object {
        private val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
