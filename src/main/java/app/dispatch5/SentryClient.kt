package app.dispatch5

import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

/**
 * A holder with a kind tag and slots its callers read back (options, transport, random, extra);
 * as a server connector it owns the executor that shutdownExecutor stops.
 */
class SentryClient(@JvmField val kind: Int, @JvmField val flag: Boolean) {
    /** As a Drasatia session's keep-alive: the session (held weakly in extra) and its server URL. */
    constructor(session: Any?, serverUrl: String) : this(0, false) {
        extra = WeakReference(session)
        options = serverUrl
    }

    /** The keep-alive's scheduled run, which stop cancels. */
    @JvmField
    var scheduledTask: Future<*>? = null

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

    /**
     * As a Drasatia keep-alive: asks the device's attestation service to sign the nonce. No such
     * service exists off the device, so the token is empty, which the caller reports as a failure.
     */
    fun requestAttestation(nonce: String): String = ""

    /** Cancels the scheduled run and stops the executor. */
    fun stop() {
        scheduledTask?.cancel(false)
        shutdownExecutor()
    }
}
