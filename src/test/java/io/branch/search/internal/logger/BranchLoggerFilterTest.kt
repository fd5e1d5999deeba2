/*
 * Checks the sink chain that BranchLogger writes through. A TagFilterLogSink denying the
 * PackageSync tag wraps a MinLevelLogSink at INFO, which feeds a collecting sink. The global sink
 * is swapped inside the test and put back after it.
 */
package io.branch.search.internal.logger

import io.branch.search.internal.logger.api.BranchLogger
import io.branch.search.internal.logger.impl.MinLevelLogSink
import io.branch.search.internal.logger.impl.TagFilterLogSink
import logging.LogLevel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BranchLoggerFilterTest {

    /**
     * Captured when the test instance is built so that restore can put it back, since
     * BranchLogger.sink is global and later tests would otherwise log into this collector.
     */
    private val original = BranchLogger.sink

    @After
    fun restore() {
        BranchLogger.sink = original
    }

    @Test
    fun deniedTagsAndLowLevelsAreDroppedWithoutBuildingTheirText() {
        val seen = mutableListOf<String?>()
        val collector = object : LogSink {
            override fun log(message: LogMessage) {
                seen += message.message
            }
        }
        BranchLogger.sink = TagFilterLogSink(
            setOf(LogCategory.PackageSync.tag),
            LogAccessPolicy.DENY,
            MinLevelLogSink(collector, LogLevel.INFO)
        )
        // Counts how often a message lambda runs. Zero at the end shows that dropped messages
        // never had their text built.
        var built = 0

        BranchLogger.logInfo(LogCategory.PackageSync) { built++; "denied tag" }
        BranchLogger.logDebug(LogCategory.Init) { built++; "below the level" }
        BranchLogger.logWarn(LogCategory.Init, "kept")
        // An InternalDebug error is expected to reach the collector through both filters.
        BranchLogger.logError(LogCategory.InternalDebug, "internal passes every filter")

        assertEquals(listOf("kept", "internal passes every filter"), seen)
        assertEquals(0, built)
    }
}
