package io.branch.search.internal.transport

import io.branch.search.internal.RemoteConfiguration
import io.branch.search.internal.logger.api.BranchLogger
import io.branch.search.internal.network.ConnectivityMonitor
import io.branch.search.internal.sqlite.DatabaseExecutor
import io.branch.search.internal.sqlite.NetworkSQLiteDB
import io.branch.search.internal.util.DateFormatter
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain

/**
 * Interceptor that tracks and records the amount of data transferred for a given [channel].
 *
 * @property database the database executor to use to track data transfer usage.
 * @property deviceInfo the configuration passed along with the recorded usage.
 * @property networkState the source of the active network name.
 * @property channel the origin channel of data usage.
 * @property idProvider a [DateFormatter] instance.
 */
internal open class ChannelUsageInterceptor(
    private var database: DatabaseExecutor,
    private var deviceInfo: RemoteConfiguration,
    private var networkState: ConnectivityMonitor,
    private var channel: TransportChannel,
    private val idProvider: DateFormatter,
) : Interceptor {
    /**
     * Source of the response associated with the request.
     */
    private enum class ResponseSource {
        /** Response came from a network call. */
        NETWORK,

        /** Response came from a cache. */
        CACHE,

        /** Response came from a cache that was conditionally refreshed. */
        CONDITIONAL;

        companion object {
            /**
             * Determines the [ResponseSource] of a given [response].
             *
             * Without a cache response the call counts as a [NETWORK] hit; with a cache response
             * but no network response it is a [CACHE] hit; with both it is a [CONDITIONAL] hit.
             */
            fun fromResponse(response: Response): ResponseSource {
                val fromCache = response.cacheResponse != null
                val fromNetwork = response.networkResponse != null
                return if (!fromCache) NETWORK
                else if (!fromNetwork) CACHE
                else CONDITIONAL
            }
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        BranchLogger.logDebug("DULI got request for $channel")
        val interceptorChain = chain as RealInterceptorChain
        // Classification needs the finished response, because only then are its cache and network
        // parts known.
        val response = interceptorChain.proceed(chain.request())
        val responseSource = ResponseSource.fromResponse(response)
        var dataUsage: Long = 0
        val request = response.request
        // The size is approximated from the character count of the URL and of every header
        // name and value of the request and the response, adding 2 for each entry.
        if (responseSource == ResponseSource.NETWORK || responseSource == ResponseSource.CONDITIONAL) {
            dataUsage += request.url.toString().length.toLong()
            request.headers.forEach { (name, value) -> dataUsage += name.length + 2L + value.length + 2L }
            response.headers.forEach { (name, value) -> dataUsage += name.length + 2L + value.length + 2L }
        }
        // Body sizes only count for responses fetched from the network.
        if (responseSource == ResponseSource.NETWORK) {
            dataUsage += request.body?.contentLength()?.coerceAtLeast(0L) ?: 0L
            dataUsage += response.body?.contentLength()?.coerceAtLeast(0L) ?: 0L
        }
        // The network name is read once here and handed into the database block as a value.
        val networkOperatorName = networkState.activeNetworkName
        // A CACHE hit still records a usage of zero for this channel.
        database.runOrDefault(null, "updateNetworkChannelUsage") { db ->
            (db as NetworkSQLiteDB).dataUsageDao.recordUsage(
                deviceInfo,
                channel.toString(),
                dataUsage,
                networkOperatorName,
                idProvider
            )
        }

        // The total is exposed to later code as a header on a rebuilt copy, replacing any existing
        // value.
        return response.newBuilder().apply {
            val sizeValue = dataUsage.toString()
            header("X-Branch-API-Call-Size", sizeValue)
        }.build()
    }
}
