/*
 * Measures SDK initialisation time: create captures the current wall-clock time, and
 * recordInitTime reports the milliseconds elapsed since then as the "duration" of an
 * "sdk_init_time" analytics event.
 */
package io.branch.search.internal.events

import io.branch.search.internal.AnalyticsManager
import org.json.JSONObject

internal class InitTimer private constructor() {
    val startTime = System.currentTimeMillis()

    fun recordInitTime(analytics: AnalyticsManager) {
        val initTime = System.currentTimeMillis() - startTime

        val metaData = JSONObject().apply {
            putOpt("duration", initTime)
        }
        analytics.recordEvent("sdk_init_time", metaData, true)
    }

    companion object {
        @JvmStatic
        fun create(): InitTimer {
            return InitTimer()
        }
    }
}
