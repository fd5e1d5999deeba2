// Small replacement for Firebase datatransport's log response parser (not served): reads the wait before the
// next request ("nextRequestWaitMillis") from the JSON answer.
package app.transport

import org.json.JSONObject
import java.io.BufferedReader

object ResponseParser {
    class LogResponse(val nextRequestWaitMillis: Long)

    @JvmStatic
    fun parse(reader: BufferedReader): LogResponse {
        val text = reader.readText()
        val wait = if (text.isBlank()) 0L else JSONObject(text).optLong("nextRequestWaitMillis", 0L)
        return LogResponse(wait)
    }
}
