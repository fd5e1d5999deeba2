package io.branch.search.internal.logger.api

import io.branch.search.internal.logger.LogSink
import io.branch.search.internal.logger.impl.LogcatLogSink

/**
 * The logger's defaults: one shared logcat sink, and no tag override.
 */
internal object LoggerDefaults {
    private val logcat: LogSink = LogcatLogSink()

    fun defaultSink(): LogSink = logcat

    fun tagOverride(): String? = null
}
