/*
 * Interceptor that lets a request through only when no monitor is given or the monitor reports an
 * unrestricted connection; otherwise it throws UnauthorizedException.
 */
package io.branch.search.internal.transport

import io.branch.search.internal.network.ConnectivityMonitor
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain

/**
 * Interceptor that prevents the surfacing of requests when there is no connectivity.
 */
internal class AuthInterceptor(private val authManager: ConnectivityMonitor?) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val connected = authManager == null || authManager.isUnrestrictedConnection
        // Throwing here stops the request before proceed, so no later interceptor or the network
        // sees it.
        if (!connected) { throw UnauthorizedException() }
        return (chain as RealInterceptorChain).proceed(chain.request())
    }
}
