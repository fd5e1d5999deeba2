// Firebase datatransport's HTTP sender step (not served): sends one request and gives the response.
package app.store

import app.transport.HttpResponse

fun interface LogListener {
    fun doSend(o: Any): HttpResponse
}
