package io.branch.search.internal.logger.impl

import io.branch.search.internal.RemoteConfigManager
import io.branch.search.internal.logger.LogMessage
import io.branch.search.internal.logger.LogSink
import io.sentry.Hint
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.protocol.Message
import io.sentry.protocol.SentryId
import logging.LogLevel

internal class SentryLogSink : LogSink {
    override fun log(message: LogMessage) {
        // With no hub installed or no configuration, reporting is on and the minimum level is
        // ERROR.
        if (SentryLogSinkConfig.isEnabled) {
            if (message.level >= SentryLogSinkConfig.minLevel) {
                // A throwable is reported first, and a captured event ends handling. Otherwise
                // the message is tried, then a fixed fallback text.
                message.throwable?.let {
                    if (capture(message.message, it)) {
                        return
                    }
                }

                val captured = message.message?.let { capture(it, null) } ?: false
                if (!captured) {
                    capture("Error reported but no exception or message", null)
                }
            }
        }
    }

    /** Sends an event with [text] and [error] through Sentry; true when it was captured. */
    private fun capture(text: String?, error: Throwable?): Boolean {
        val event = SentryEvent(error).apply { message = Message().also { it.message = text } }
        return Sentry.captureEvent(event, Hint()) != SentryId.EMPTY_ID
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
