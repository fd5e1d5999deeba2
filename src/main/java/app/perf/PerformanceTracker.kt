/*
 * Times blocks of work and reports wall-clock and current-thread CPU durations to trace
 * collectors, with status 0 for success and 1 for failure. Cold-start timing keeps object-level
 * state: app-start and activity-create durations are stored so that a later activity-resume
 * measurement reports their sum as one cold_start trace.
 */
package app.perf

import android.os.SystemClock
import android.text.TextUtils
import androidx.activity.x_2
import appsettings.AppSettings
import app.layout.ViewportLayoutHelper
import app.search10.SearchSettingsCollector

object PerformanceTracker {
    /**
     * Durations from the last activity_create measurement; zero means none is pending, and they
     * are cleared after each combined resume report.
     */
    private var activityCreateWallTime: Long = 0
    /**
     * Durations from the last applicaton_start measurement; they are never cleared, so every later
     * combined report includes them.
     */
    private var appStartWallTime: Long = 0
    private var activityCreateCpuTime: Long = 0
    private var appStartCpuTime: Long = 0

    @JvmStatic
    fun measureColdStart(type: String, page: String, block: () -> Boolean) {
        val startWall = System.currentTimeMillis()
        val startCpu = SystemClock.currentThreadTimeMillis()
        // A block that returns no Boolean counts as a success; only false reports a failure.
        val success = block() != false
        val cpuDuration = SystemClock.currentThreadTimeMillis() - startCpu
        val wallDuration = System.currentTimeMillis() - startWall
        val defaultBundle = AppSettings.defaultValue

        ViewportLayoutHelper.recordNodeTrace(
            wallDuration,
            cpuDuration,
            type,
            if (success) 0 else 1,
            96,
            "cold_start",
            null
        )

        // Types are compared exactly as spelled here; any other type is traced but not stored.
        if (TextUtils.equals(type, "applicaton_start")) {
            appStartWallTime = wallDuration
            appStartCpuTime = cpuDuration
        } else if (TextUtils.equals(type, "activity_create")) {
            activityCreateWallTime = wallDuration
            activityCreateCpuTime = cpuDuration
        }

        // The combined report fires only once an activity_create is stored; for example, app start
        // 200 ms, activity create 300 ms and resume 50 ms give a cold_start wall time of 550 ms.
        if (TextUtils.equals(type, "activity_resume") && activityCreateWallTime != 0L) {
            ViewportLayoutHelper.recordNodeTrace(
                activityCreateWallTime + appStartWallTime + wallDuration,
                activityCreateCpuTime + appStartCpuTime + cpuDuration,
                "cold_start",
                0,
                32,
                "",
                page
            )
            // A second resume without a new activity_create therefore sends no combined report,
            // while the app-start values stay for the next one.
            activityCreateWallTime = 0
            activityCreateCpuTime = 0
        }
    }

    @JvmStatic
    fun reportSearchLatency(duration: Long, nodeName: String) {
        val defaultValues = AppSettings.defaultValue
        // The one duration is passed as both wall and CPU time, with status fixed at 0.
        SearchSettingsCollector.reportNodeWithDefaults(duration, duration, nodeName, 0, 112, "search_a", null)
    }

    fun measureAndReport(
        type: String,
        targetUrl: String,
        sourceUrl: String,
        block: () -> Any?
    ) {
        val startWall = System.currentTimeMillis()
        val startCpu = SystemClock.currentThreadTimeMillis()
        // A block that returns no Boolean counts as a success; only false reports a failure.
        val success = block() != false
        val cpuDuration = SystemClock.currentThreadTimeMillis() - startCpu
        val wallDuration = System.currentTimeMillis() - startWall
        val defaultValues = AppSettings.defaultValue

        SearchSettingsCollector.reportNodeWithDefaults(
            wallDuration,
            cpuDuration,
            type,
            if (success) 0 else 1,
            32,
            targetUrl,
            sourceUrl
        )
    }

    fun reportEvent(
        statusCode: Int,
        wallDuration: Long,
        cpuDuration: Long,
        nodeName: String,
        appName: String?,
        statusMessage: String,
        extends: String
    ) {
        val defaultValues = AppSettings.defaultValue
        // A null appName is sent as an empty string; the other values go through unchanged.
        SearchSettingsCollector.reportNode(
            statusCode,
            wallDuration,
            cpuDuration,
            nodeName,
            appName ?: "",
            statusMessage,
            extends
        )
    }

    fun measureDuration(type: String, page: String, block: () -> Boolean) {
        val startWall = System.currentTimeMillis()
        val startCpu = SystemClock.currentThreadTimeMillis()
        // Here the block's Boolean is used directly, and the result goes to logSearchNode with
        // page as the only extra detail.
        val success = block()
        val cpuDuration = SystemClock.currentThreadTimeMillis() - startCpu
        val wallDuration = System.currentTimeMillis() - startWall
        val defaultBundle = AppSettings.defaultValue

        x_2.logSearchNode(
            if (success) 0 else 1,
            wallDuration,
            cpuDuration,
            type,
            page,
            "",
            ""
        )
    }
}
