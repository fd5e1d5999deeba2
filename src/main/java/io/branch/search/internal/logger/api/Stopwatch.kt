/*
 * Measures wall-clock time since construction or the last restart and logs it at INFO under tag.
 * For example, a start at 1000 and a lap at 1250 logs "load took 250ms".
 */
package io.branch.search.internal.logger.api

import io.branch.search.internal.logger.LogCategory

class Stopwatch(
    val tag: LogCategory,
    private val logger: BranchLogger
) {

    var startMillis: Long = System.currentTimeMillis()

    fun lap(message: String) {
        val currentTime = System.currentTimeMillis()
        BranchLogger.logInfo(tag, message + " took " + (currentTime - startMillis) + "ms")
    }

    /**
     * The restart comes after logging, so the time spent logging is left out of the next interval.
     */
    fun lapAndRestart(message: String) {
        lap(message)
        startMillis = System.currentTimeMillis()
    }
}
