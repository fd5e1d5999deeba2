// Small replacement for Firebase datatransport's HTTP response (not served): status, redirect and the wait
// before the next request.
package app.transport

import java.net.URL

class HttpResponse(val code: Int, val redirectUrl: URL?, val nextRequestWaitMillis: Long)
