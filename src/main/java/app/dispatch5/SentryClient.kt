package app.dispatch5

import java.util.concurrent.ExecutorService

/**
 * A holder with a kind tag and slots its callers read back (options, transport, random, extra);
 * as a server connector it owns the executor that shutdownExecutor stops.
 */
class SentryClient(@JvmField val kind: Int, @JvmField val flag: Boolean) {
    @JvmField
    var options: Any? = null

    @JvmField
    var transport: Any? = null

    @JvmField
    var random: Any? = null

    @JvmField
    var extra: Any? = null

    @JvmField
    var executor: ExecutorService? = null

    /** Stops the connector's executor, if it has one; queued tasks still finish. */
    fun shutdownExecutor() {
        executor?.shutdown()
    }
}
