/*
 * Interceptor that runs the rest of the chain and rethrows any Throwable as an IOException, so
 * callers of the chain see only IOException.
 */
package io.branch.search.internal.transport

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain
import java.io.IOException

/**
 * Interceptor that wraps any exceptions as IOExceptions.
 */
internal class IoExceptionInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            val real = (chain as RealInterceptorChain)
            return real.proceed(real.request())
        } catch (t: Throwable) {
            if (t is IOException) {
                throw t
            } else {
                // Non-IO failures, errors included, are wrapped with the original kept as the
                // cause.
                throw IOException(t)
            }
        }
    }
}
