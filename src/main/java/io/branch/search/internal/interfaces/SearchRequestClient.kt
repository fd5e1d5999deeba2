/*
 * Sends the search SDK's HTTP requests through per-channel BranchApiClient instances kept in a
 * shared map keyed by TransportChannel. Static helpers post or load a URL, either blocking the
 * caller or on the app scope's IO dispatcher, and hand the outcome to an optional callback on the
 * main thread. Instance methods build ping and app store search URLs and run them as GETs through
 * makeGet, which fails with an internal error when the channel has no pooled client. The map is
 * filled when an instance is constructed, so static helpers called earlier build a throwaway
 * client instead.
 */
package io.branch.search.internal.interfaces

import io.branch.search.internal.BranchAppStoreRequest
import io.branch.search.internal.BranchSearchCore
import io.branch.search.internal.LocalError
import io.branch.search.internal.analytics.VirtualRequest
import io.branch.search.internal.network.BranchApiClient
import io.branch.search.internal.network.ResponseCallback
import io.branch.search.internal.network.toJsonObject
import io.branch.search.internal.rawsqlite.BindingResolver
import io.branch.search.internal.transport.TransportChannel
import io.branch.search.internal.util.Outcome
import io.branch.search.internal.util.BranchScopes.appScope
import java.util.EnumMap
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl

internal open class SearchRequestClient(
    private val branchSearch: BranchSearchCore
) {

    companion object {
        /**
         * Shared by every instance and by the static helpers; each construction of
         * SearchRequestClient overwrites all entries with fresh clients.
         */
        private val httpPools = EnumMap<TransportChannel, BranchApiClient>(
            TransportChannel::class.java
        )

        @JvmStatic
        @JvmName("sendBlocking")
        fun sendRequestBlocking(
            url: String,
            payload: String,
            channel: TransportChannel,
            branchSearch: BranchSearchCore,
            sessionId: String
        ): Outcome = runBlocking(EmptyCoroutineContext) {
            // Falls back to an unpooled client when no instance has filled the map yet;
            // runBlocking holds the calling thread until postJson returns.
            val client = httpPools[channel] ?: BranchApiClient(channel)
            client.postJson(url, payload, branchSearch, sessionId)
        }

        /** Posts [payload] to [url] in the background and reports the outcome to [callback] on the main thread. */
        @JvmStatic
        @JvmName("sendAsync")
        fun sendRequestAsync(
            url: String,
            payload: String,
            callback: ResponseCallback?,
            channel: TransportChannel,
            branchSearch: BranchSearchCore,
            sessionId: String
        ) {
            // Runs the request on the IO dispatcher of the app scope, so this method returns at
            // once and the outcome reaches the callback only after the network call finishes.
            appScope.launch(Dispatchers.IO) {
                val client = httpPools[channel] ?: BranchApiClient(channel)
                val requestOutcome = client.post(url, payload, branchSearch, sessionId)
                if (callback != null) {
                    // Switching to Main delivers the callback on the UI thread; with a null
                    // callback the outcome is dropped.
                    withContext(Dispatchers.Main) {
                        callback.onResult(requestOutcome.isSuccess, requestOutcome.toJsonObject())
                    }
                }
            }
        }

        /** Loads [url] in the background and reports the outcome to [callback] on the main thread. */
        fun sendRequestAsyncWithoutPayload(
            url: String,
            callback: ResponseCallback?,
            channel: TransportChannel,
            branchSearch: BranchSearchCore,
            stringRequestId: String?
        ) {
            appScope.launch(Dispatchers.IO) {
                val client = httpPools[channel] ?: BranchApiClient(channel)
                // HTML channels expect text/html, every other channel application/json.
                val expectedContentType = if (channel.isHtml()) {
                    "text/html"
                } else {
                    "application/json"
                }
                val requestOutcome = client.getJson(url, branchSearch, stringRequestId,
                    expectedContentType)
                if (callback != null) {
                    withContext(Dispatchers.Main) {
                        callback.onResult(requestOutcome.isSuccess, requestOutcome.toJsonObject())
                    }
                }
            }
        }

    }

    init {
        // Initialize all Http Pools
        TransportChannel.values().forEach {
            // One client per enum value, so makeGet finds a pool for every channel once an
            // instance exists.
            httpPools[it] = BranchApiClient(it)
        }
    }

    /**
     * Sends a ping request to the configured ping URL with [jsVersion] as query string.
     */
    suspend fun ping(jsVersion: String): Outcome {
        val url = "${branchSearch.branchConfig.pingUrl}?$jsVersion"
        return makeGet(
            channel = TransportChannel.PING_SERVICE,
            endpoint = url
        )
    }

    /**
     * Sends an app store search request whose query params are resolved against
     * [appStoreRequest] and [virtualRequest].
     */
    suspend fun searchAppStore(
        appStoreRequest: BranchAppStoreRequest,
        virtualRequest: VirtualRequest
    ): Outcome {
        // Check if tracking is allowed
        if (!branchSearch.trackingController.isTrackingAllowed)
            // Returned before any URL is built, so no request leaves the device when tracking is
            // disallowed.
            return Outcome.Failure(LocalError(LocalError.ErrorCode.OPTED_OUT_OF_TRACKING))
        val requestBindingResolver = BindingResolver.RequestBindingResolver(
            appStoreRequest,
            virtualRequest
        )
        val aggregatedParams: Map<String, String> = encodeParams(requestBindingResolver)
        val channel = TransportChannel.APP_STORE_SEARCH
        val endPoint = branchSearch.branchConfig.appStoreSearchUrl
        return postRequest(channel, endPoint, aggregatedParams, virtualRequest.requestId)
    }

    /**
     * Builds the query params, resolving each extra binding value against the request.
     */
    private fun encodeParams(
        requestBindingResolver: BindingResolver.RequestBindingResolver
    ): Map<String, String> {
        // Each session binding key keeps its name and takes the value the resolver produces for
        // its binding; an empty binding map yields no extra params.
        return branchSearch.getSessionStatus().app_store_query_param_bindings.entries
            .map { (k, v) -> Pair(k, requestBindingResolver.resolveBinding(v)) }
            .toMap()
    }

    suspend fun makeGet(
        channel: TransportChannel,
        endpoint: String,
        requestId: String? = null
    ): Outcome {
        val httpPool = httpPools[channel]
        if (httpPool == null) {
            // The failure is logged with the channel name in the tag and the request id, which may
            // be null.
            branchSearch.logWithMap(
                "KNetworkInterfaceImpl.$channel",
                "HttpPool not found",
                mapOf("request_id" to requestId)
            )
            return Outcome.Failure(
                LocalError(
                    LocalError.ErrorCode.INTERNAL_ERR,
                    "HttpPool not found for GET"
                )
            )
        }

        return httpPool.getJson(endpoint, branchSearch, requestId)
    }

    /**
     * Appends [aggregatedParams] to [endPoint] as query params and issues a GET on [channel].
     */
    suspend fun postRequest(
        channel: TransportChannel,
        endPoint: String,
        aggregatedParams: Map<String, String?>?,
        stringRequestId: String
    ): Outcome {
        // A malformed endpoint makes toHttpUrl throw IllegalArgumentException, which becomes a
        // BAD_REQUEST_ERR failure instead of propagating.
        val url = try {
            endPoint.toHttpUrl()
        } catch (e: IllegalArgumentException) {
            null
        } ?: return Outcome.Failure(LocalError(LocalError.ErrorCode.BAD_REQUEST_ERR))
        // A null params map leaves the URL with only the endpoint's own query.
        val builder = url.newBuilder()
        // Append parameters to end-point
        aggregatedParams?.forEach {
            builder.addQueryParameter(it.key, it.value)
        }
        val fullUrl = builder.build()
        return makeGet(channel, fullUrl.toString(), stringRequestId)
    }
}
