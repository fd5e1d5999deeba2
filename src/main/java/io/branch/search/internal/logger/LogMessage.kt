/*
 * Sealed base for one log event: level, tag and an optional throwable, with the text supplied by a
 * subclass as message. The companion factory builds either a fixed-text or a lazily computed
 * message. Sinks read both kinds through the same fields and never need to know which one they
 * got.
 */
package io.branch.search.internal.logger

import logging.LogLevel

internal sealed class LogMessage(
    val level: LogLevel,
    val tag: String,
    val throwable: Throwable?
) {

    abstract val message: String?

    internal companion object LogMessageFactory {
        fun createTextMessage(
            level: LogLevel,
            tag: String,
            message: String?,
            throwable: Throwable?
        ) = TextLogMessage(
            level,
            tag,
            message,
            throwable
        )

        fun createLazyMessage(
            level: LogLevel,
            tag: String,
            messageProvider: (() -> String?)?,
            throwable: Throwable?
        ): LazyLogMessage {
            return LazyLogMessage(
                level,
                tag,
                messageProvider,
                throwable
            )
        }
    }
}
