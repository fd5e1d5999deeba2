package timing

import java.util.concurrent.CompletableFuture

/**
 * A pending result and the time its request started, so the answer's delay can be measured.
 */
class TimedFuture(val startTime: Long, val future: CompletableFuture<*>)
