/*
 * Provides two static HTTP helpers: hasBody decides from the method, status and framing headers
 * whether a response carries a body, and receiveHeaders parses Set-Cookie headers unless the jar
 * is NO_COOKIES.
 */
package app.network

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Response
import okhttp3.internal.headersContentLength
import okio.ByteString.Companion.encodeUtf8

object HttpUtils {

    // Delimiter byte strings are built on first use; their values are not kept
    init {
        "\"\\".encodeUtf8()
        "\t ,=".encodeUtf8()
    }

    /**
     * HEAD never has a body. A 1xx, 204 or 304 counts only with a Content-Length or chunked
     * Transfer-Encoding, e.g. a 304 without either gives false; any other status gives true.
     */
    @JvmStatic
    fun hasBody(
        response: Response
    ): Boolean {
        if (response.request.method == "HEAD") {
            return false
        }
        val code = response.code
        if (code >= 100 && code < 200 || code == 204 || code == 304) {
            return response.headersContentLength() != -1L || "chunked".equals(
                response.header(
                    "Transfer-Encoding", null
                ), ignoreCase = true
            )
        }
        return true
    }

    // Cookies are only parsed here; nothing is stored
    @JvmStatic
    fun receiveHeaders(
        cookieJar: CookieJar,
        url: HttpUrl,
        headers: Headers
    ) {
        if (cookieJar === CookieJar.NO_COOKIES) {
            return
        }
        Cookie.parseAll(url, headers).isEmpty()
    }
}
