package io.branch.search.internal.transport

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain
import java.util.Collections

/**
 * Interceptor that removes request/response headers for domains that are not excluded.
 *
 * @property excluded set of domains to exclude.
 * @property responseHeadersToRemove response headers to remove.
 * @property requestHeadersToRemove request headers to remove.
 */
internal open class HeaderInterceptor(
    private val excluded: Set<String>,
    requestHeadersToRemove: Set<String>?,
    responseHeadersToRemove: Set<String>?,
) : Interceptor {
    private val requestHeaders: Set<String> = requestHeadersToRemove ?: Collections.emptySet()
    private val responseHeaders: Set<String> = responseHeadersToRemove ?: Collections.emptySet()

    private fun isAllowed(domain: String): Boolean {
        // The domain and its subdomains match: with "example.com" excluded, both "a.example.com"
        // and "example.com" itself keep their headers.
        return excluded.none { domain == it || domain.endsWith(".$it") }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val realChain = chain as RealInterceptorChain
        var request = realChain.request()
        val allowed = isAllowed(request.url.host)

        // If domain isn't excluded, remove these headers.
        if (allowed && requestHeaders.isNotEmpty()) {
            request = realChain.request().newBuilder().apply { requestHeaders.forEach { removeHeader(it) } }.build()
        }

        var response = realChain.proceed(request)
        // Response headers are stripped using the same host decision made for the request.
        if (allowed && responseHeaders.isNotEmpty()) {
            response = response.newBuilder().apply { responseHeaders.forEach { removeHeader(it) } }.build()
        }

        return response
    }
}
