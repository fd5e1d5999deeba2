// Small replacement for Firebase datatransport's HTTP request (not served): where it goes, its body and API key.
package app.transport

import java.net.URL

class HttpRequest(val url: URL, val body: Any?, val apiKey: String?)
