// Small replacement for Firebase remote config's real-time connection (firebase-config is refused by the
// registry): connection state, retries with backoff, and the update stream read line by line.
package remoteconfig

import java.io.InputStream
import java.net.HttpURLConnection
import java.util.Date

class RealtimeHttpClient(val metadata: ConfigMetadata, val listeners: MutableList<(String) -> Unit> = ArrayList()) {
    var httpConnectionRunning = false
    var retriesRemaining = 8
    var retry: Runnable? = null

    fun openStream(connection: HttpURLConnection) = ConfigStream(connection)

    fun recordFailedConnection(now: Date) {
        val failed = metadata.prefs.getInt("num_failed_realtime_streams", 0) + 1
        metadata.setBackoff(failed, Date(now.time + 60_000L * failed))
    }

    @Synchronized
    fun retryAfterBackoff() {
        if (retriesRemaining > 0) {
            retriesRemaining--
            retry?.run()
        }
    }

    fun propagateErrors(error: Exception) {
        listeners.forEach { it(error.message ?: "error") }
    }

    /** The open update stream: each line read is handed to the listeners. */
    inner class ConfigStream(val connection: HttpURLConnection) {
        fun listen() {
            connection.inputStream.bufferedReader().useLines { lines -> lines.forEach { line -> listeners.forEach { it(line) } } }
        }
    }

    companion object {
        @JvmStatic
        fun closeConnection(connection: HttpURLConnection?) {
            connection?.disconnect()
        }

        @JvmStatic
        fun isRetryableCode(code: Int): Boolean = code == 408 || code == 429 || code in 502..504

        @JvmStatic
        fun readErrorMessage(stream: InputStream?): String =
            stream?.bufferedReader()?.use { it.readText() } ?: "Unable to connect to the server."
    }
}
