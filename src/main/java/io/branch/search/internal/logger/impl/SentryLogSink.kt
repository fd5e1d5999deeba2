package io.branch.search.internal.logger.impl

import io.branch.search.internal.RemoteConfigManager
import io.branch.search.internal.logger.LogMessage
import io.branch.search.internal.logger.LogSink
import io.sentry.t0
import io.sentry.t_2
import logging.LogLevel

internal class SentryLogSink : LogSink {
    override fun log(message: LogMessage) {
        // With no hub installed or no configuration, reporting is on and the minimum level is
        // ERROR.
        if (SentryLogSinkConfig.isEnabled) {
            if (message.level >= SentryLogSinkConfig.minLevel) {
                // A throwable is reported first, and a non-null result ends handling. Otherwise
                // the message is tried, then a fixed fallback text.
                message.throwable?.let {
                    val event = LogReport(message.message, it)
                    val result = t0.b().c(event, t_2())
                    if (result != null) {
                        return
                    }
                }

                val result = message.message?.let {
                    val event = LogReport(it, null)
                    t0.b().c(event, t_2())
                }
                if (result == null) {
                    val event = LogReport("Error reported but no exception or message", null)
                    t0.b().c(event, t_2())
                }
            }
        }
    }

    private companion object SentryLogSinkConfig {
        var hub: RemoteConfigManager? = null
            private set

        private val isEnabled: Boolean
            get() = hub?.config?.sentry_logging_enabled ?: true

        private val minLevel: LogLevel
            get() = hub?.config?.sentry_logging_level ?: LogLevel.ERROR

        @JvmStatic
        fun install(hub: RemoteConfigManager?) {
            this.hub = hub
        }
    }
}
