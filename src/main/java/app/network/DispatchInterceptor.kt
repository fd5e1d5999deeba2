/*
 * Implements one OkHttp interceptor whose role is fixed by kind: writing the request and reading
 * the response on the exchange, sending and saving per-host cookies, gzip-decoding bodies flagged
 * by a response header, adding an X-MI-XFLAG header, or logging the exchange. Every branch casts
 * the chain to RealInterceptorChain, so it must run inside OkHttp's own chain. Cookies pass
 * between calls through TrustedHosts.hostMap, which is shared and read or written only while
 * synchronized on that map. The server-call branch never calls proceed, so it must be the last
 * interceptor, where the chain already holds an open exchange.
 */
package app.network

import app.util3.CommonUtils
import config.BuildFlags
import network.RetrofitHelper
import network.TrustedHosts
import okhttp3.Cookie
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.HttpMethod
import okhttp3.internal.http.RealInterceptorChain
import okhttp3.internal.http.RealResponseBody
import okhttp3.internal.http2.ConnectionShutdownException
import okio.GzipSource
import okio.buffer
import logging.Logger
import java.io.IOException
import java.net.ProtocolException
import java.util.Collections
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * kind is read on every call and never changes, so each instance plays one role for its whole
 * life.
 */
class DispatchInterceptor(
    @JvmField val kind: Int
) : Interceptor {

    // 0: server call, 1: stored cookies, 2: gzip-encoded MIData responses, 3: X-MI-XFLAG header, other: traffic log
    override fun intercept(chain: Interceptor.Chain): Response {
        return when (kind) {
            0 -> callServer(chain)
            1 -> applyCookies(chain)
            2 -> decodeMiData(chain)
            3 -> addXFlag(chain)
            else -> logExchange(chain)
        }
    }

    /**
     * Writes the request headers and any body on the exchange, then reads the response headers and
     * opens the body. A tracked write failure is held back so that a reply the server already
     * sent, such as an early error, can still be returned; it is rethrown only if reading fails
     * too.
     */
    private fun callServer(
        chain: Interceptor.Chain
    ): Response {
        val realChain = chain as RealInterceptorChain
        // The exchange exists only after an earlier connect step in the chain; without one the !!
        // throws.
        val exchange = realChain.exchange!!
        val call = exchange.call
        val codec = exchange.codec
        val connection = exchange.connection
        val request = realChain.request
        val requestBody = request.body
        // Captured before any write so that sentRequestAtMillis covers the whole send.
        val sentRequestMillis = System.currentTimeMillis()

        var responseBuilder: Response.Builder? = null
        var sendRequestException: IOException? = null
        try {
            try {
                codec.writeRequestHeaders(request)
            } catch (e: IOException) {
                // trackFailure sets hasFailure, which the outer catch checks to decide whether a
                // later read is still worth trying.
                exchange.trackFailure(e)
                throw e
            }
            if (HttpMethod.permitsRequestBody(request.method) && requestBody != null) {
                // With Expect: 100-continue the headers are flushed and an early reply is read;
                // readResponseHeaders(true) returns null on 100 Continue, so the body is sent,
                // while any other status becomes the final response and the body is skipped.
                if ("100-continue".equals(request.headers["Expect"], ignoreCase = true)) {
                    try {
                        codec.flushRequest()
                    } catch (e: IOException) {
                        exchange.trackFailure(e)
                        throw e
                    }
                    responseBuilder = exchange.readResponseHeaders(true)
                }
                if (responseBuilder == null) {
                    // A duplex body gets a stream that is left open, so the caller can keep
                    // writing after this method returns.
                    if (requestBody.isDuplex()) {
                        try {
                            codec.flushRequest()
                        } catch (e: IOException) {
                            exchange.trackFailure(e)
                            throw e
                        }
                        requestBody.writeTo(exchange.createRequestBody(request, true).buffer())
                    } else {
                        val bufferedRequestBody = exchange.createRequestBody(request, false).buffer()
                        requestBody.writeTo(bufferedRequestBody)
                        bufferedRequestBody.close()
                    }
                } else {
                    // The body was never sent, so the request side is marked done; on a
                    // non-multiplexed connection the unsent body leaves the stream unusable for
                    // further exchanges.
                    call.messageDone(exchange, true, false, null)
                    if (!connection.isMultiplexed) {
                        codec.connection.noNewExchanges()
                    }
                }
            } else {
                call.messageDone(exchange, true, false, null)
            }

            // Duplex requests stay open while the response is read, so finishRequest is skipped
            // for them.
            if (requestBody == null || !requestBody.isDuplex()) {
                try {
                    codec.finishRequest()
                } catch (e: IOException) {
                    exchange.trackFailure(e)
                    throw e
                }
            }
        } catch (e: IOException) {
            // Shutdown errors and failures that were not tracked are rethrown at once; only
            // tracked write failures fall through to the read attempt.
            if (e is ConnectionShutdownException) {
                throw e
            }
            if (!exchange.hasFailure) {
                throw e
            }
            sendRequestException = e
        }

        try {
            // Reuses the early reply from the 100-continue step when there is one.
            val firstBuilder = responseBuilder ?: exchange.readResponseHeaders(false)!!
            firstBuilder.request = request
            firstBuilder.handshake = connection.handshake()
            firstBuilder.sentRequestAtMillis = sentRequestMillis
            firstBuilder.receivedResponseAtMillis = System.currentTimeMillis()
            var response = firstBuilder.build()
            var code = response.code
            // An informational response is skipped and the real one is read instead
            if (code == 100 || 102 <= code && code < 200) {
                val retryBuilder = exchange.readResponseHeaders(false)!!
                retryBuilder.request = request
                retryBuilder.handshake = connection.handshake()
                retryBuilder.sentRequestAtMillis = sentRequestMillis
                retryBuilder.receivedResponseAtMillis = System.currentTimeMillis()
                response = retryBuilder.build()
                code = response.code
            }
            val bodyBuilder = response.newBuilder()
            bodyBuilder.body = exchange.openResponseBody(response)
            response = bodyBuilder.build()
            // A Connection: close on either the request or the response stops the connection from
            // being reused.
            if ("close".equals(response.request.headers["Connection"], ignoreCase = true)
                || "close".equals(response.header("Connection", null), ignoreCase = true)
            ) {
                codec.connection.noNewExchanges()
            }
            // These statuses must carry no content, e.g. a 204 with Content-Length 5 throws "HTTP
            // 204 had non-zero Content-Length: 5"; an unknown length of -1 passes.
            if (code == 204 || code == 205) {
                val responseBody = response.body
                if ((responseBody?.contentLength() ?: -1L) > 0L) {
                    val builder = StringBuilder()
                    builder.append("HTTP ")
                    builder.append(code)
                    builder.append(" had non-zero Content-Length: ")
                    builder.append(responseBody?.contentLength())
                    throw ProtocolException(builder.toString())
                }
            }
            return response
        } catch (e: IOException) {
            // The earlier write failure is the one thrown, with the read failure attached as
            // suppressed.
            if (sendRequestException != null) {
                sendRequestException.addSuppressed(e)
                throw sendRequestException
            }
            throw e
        }
    }

    /**
     * Sends every stored cookie for the exact request host as name=value pairs joined by "; ",
     * e.g. "a=1; b=2", then stores the response's Set-Cookie entries under that host, keyed by
     * cookie name so a newer cookie replaces an older one of the same name. Only hosts listed in
     * TrustedHosts.hosts get cookies stored, and stored cookies are sent without checking expiry
     * or path.
     */
    private fun applyCookies(chain: Interceptor.Chain): Response {
        val realChain = chain as RealInterceptorChain
        val request = realChain.request
        val builder = request.newBuilder()
        val url = request.url
        val host = url.host
        // The values are copied while the lock is held, so building the header needs no lock.
        val cookies: List<Cookie> = synchronized(TrustedHosts.hostMap) {
            val storedCookies = TrustedHosts.hostMap[host]
            if (storedCookies != null) ArrayList(storedCookies.values) else Collections.emptyList()
        }
        if (!cookies.isEmpty()) {
            val cookieHeader = StringBuilder()
            val size: Int = cookies.size
            for (index in 0 until size) {
                if (index > 0) {
                    cookieHeader.append("; ")
                }
                val cookie: Cookie = cookies[index]
                cookieHeader.append(cookie.name)
                cookieHeader.append('=')
                cookieHeader.append(cookie.value)
            }
            builder.addHeader("Cookie", cookieHeader.toString())
        }
        val response: Response = realChain.proceed(builder.build())
        // parseAll reads the Set-Cookie headers and drops any that do not match the request url.
        val responseCookies: List<Cookie> = Cookie.parseAll(url, response.headers)
        val hosts = TrustedHosts.hosts
        if (hosts.contains(host)) {
            for (cookie in responseCookies) {
                if (!hosts.contains(host)) {
                    continue
                }
                val hostMap = TrustedHosts.hostMap
                synchronized(hostMap) {
                    // The per-host map is created on the first cookie stored for that host.
                    var hostCookies = hostMap[host]
                    if (hostCookies == null) {
                        hostCookies = HashMap()
                        hostMap[host] = hostCookies
                    }
                    hostCookies[cookie.name] = cookie
                }
            }
        }
        return response
    }

    /**
     * Only URLs containing miDataPath are changed: the request asks for unencrypted, gzip-encoded
     * data, and if the reply reports gzip in MIData-Content-Encoding (checked again in lowercase
     * when missing), the body is wrapped in a GzipSource. Content-Length is removed and the length
     * set to -1 because the decompressed size is unknown.
     */
    private fun decodeMiData(chain: Interceptor.Chain): Response {
        val realChain = chain as RealInterceptorChain
        val request = realChain.request
        if (!request.url.toString().contains(RetrofitHelper.miDataPath)) return realChain.proceed(request)
        val builder = request.newBuilder()
        builder.addHeader("MIData-Support-Encryption", "false")
        builder.addHeader("MIData-Accept-Encoding", "gzip")
        var response = realChain.proceed(builder.build())
        var encoding = response.header("MIData-Content-Encoding", null)
        if (encoding.isNullOrEmpty()) {
            encoding = response.header("MIData-Content-Encoding".lowercase(Locale.ROOT), null)
        }
        if ("gzip".equals(encoding, ignoreCase = true)) {
            val body = response.body
            if (body != null) {
                val responseBuilder = response.newBuilder()
                // The response points at the original request, without the two added headers.
                responseBuilder.request = request
                val gzipSource = GzipSource(body.source())
                val headersBuilder = response.headers.newBuilder()
                headersBuilder.removeAll("MIData-Content-Encoding")
                headersBuilder.removeAll("Content-Length")
                responseBuilder.headers(headersBuilder.build())
                val contentType = response.header("Content-Type", null)
                responseBuilder.body = RealResponseBody(
                    contentType,
                    -1L,
                    gzipSource.buffer()
                )
                response = responseBuilder.build()
            }
        }
        return response
    }

    /**
     * Requests whose URL contains aiChatUrl get X-MI-XFLAG set to 4; all other requests pass
     * through unchanged.
     */
    private fun addXFlag(
        chain: Interceptor.Chain
    ): Response {
        val realChain = chain as RealInterceptorChain
        val request = realChain.request
        val url = request.url.toString()
        val builder = request.newBuilder()
        if (url.contains(RetrofitHelper.aiChatUrl)) {
            Logger.i("HeaderInterceptor", "is not encrypt")
            builder.addHeader("X-MI-XFLAG", 4.toString())
            builder.build()
        }
        return realChain.proceed(builder.build())
    }

    /**
     * Logs method, URL and protocol before the call, then status, message, final URL, elapsed
     * milliseconds and every response header, each only while BuildFlags.isLoggingEnabled() is
     * true. A failed call is logged and the same exception is rethrown.
     */
    private fun logExchange(chain: Interceptor.Chain): Response {
        val realChain = chain as RealInterceptorChain
        // The exchange is null when this runs as an application interceptor, so the protocol is
        // omitted there.
        val connection = realChain.exchange?.connection
        val request = realChain.request
        val requestText = StringBuilder("request: \n")
            .append(request.method)
            .append(" \n")
            .append(request.url)
            .append(if (connection != null) " \n" + connection.protocol() else "")
            .toString()
        if (BuildFlags.isLoggingEnabled()) {
            Logger.i("HttpMonitoring", requestText)
        }
        val responseText = StringBuilder()
        // nanoTime is monotonic, and the span covers the rest of the chain, including any
        // redirects or retries after this point.
        val startNanos = System.nanoTime()
        val response: Response
        try {
            response = realChain.proceed(request)
        } catch (e: Exception) {
            responseText.append("response: HTTP FAILED: ").append(e)
            if (BuildFlags.isLoggingEnabled()) {
                Logger.i("HttpMonitoring", responseText.toString())
            }
            throw e
        }
        val tookMillis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos)
        responseText.append("response: \n")
        responseText.append(response.code)
        val message = response.message
        responseText.append(if (!message.isEmpty()) " " + message else "")
        responseText.append(" \n")
        responseText.append(response.request.url)
        responseText.append(" \n(")
        responseText.append(tookMillis)
        responseText.append("ms)\n")
        val headers = response.headers
        val size = headers.size
        for (index in 0 until size) {
            responseText.append(headers.name(index))
            responseText.append(": ")
            responseText.append(headers.value(index))
            responseText.append("\n")
            if ("X-MI-XFLAG".equals(headers.name(index), ignoreCase = true)) {
                headers.value(index)
            }
        }
        if (BuildFlags.isLoggingEnabled()) {
            Logger.i("HttpMonitoring", responseText.toString())
        }
        return response
    }
}
