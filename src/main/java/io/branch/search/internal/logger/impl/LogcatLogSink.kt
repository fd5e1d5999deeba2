/*
 * Writes messages to Android logcat, choosing Log.d, i, w or e from the level, with the tag built
 * by formatTag. Levels outside these four are dropped. Each helper passes the throwable when there
 * is one, and otherwise sends the text with null turned into an empty string.
 */
package io.branch.search.internal.logger.impl

import android.util.Log
import io.branch.search.internal.logger.LogMessage
import io.branch.search.internal.logger.LogSink
import logging.LogLevel

internal class LogcatLogSink : LogSink {

    override fun log(message: LogMessage) {
        when (message.level) {
            LogLevel.DEBUG -> logDebug(
                message.formatTag(),
                message.message,
                message.throwable
            )

            LogLevel.INFO -> logInfo(
                message.formatTag(),
                message.message,
                message.throwable
            )

            LogLevel.WARN -> logWarn(
                message.formatTag(),
                message.message,
                message.throwable
            )

            LogLevel.ERROR -> logError(
                message.formatTag(),
                message.message,
                message.throwable
            )

            else -> {
                // do nothing
            }
        }
    }

    /**
     * With a throwable, message is passed as is, possibly null; without one, orEmpty hands the
     * two-argument Log.d a non-null string.
     */
    private fun logDebug(tag: String, message: String?, throwable: Throwable?) {
        val safeMsg = message.orEmpty()
        if (throwable != null) {
            Log.d(tag, message, throwable)
        } else {
            Log.d(tag, safeMsg)
        }
    }

    /**
     * Same null handling as logDebug, at error level.
     */
    private fun logError(tag: String, message: String?, throwable: Throwable?) {
        val safeMsg = message.orEmpty()
        if (throwable != null) {
            Log.e(tag, message, throwable)
        } else {
            Log.e(tag, safeMsg)
        }
    }

    /**
     * Same null handling as logDebug, at info level.
     */
    private fun logInfo(tag: String, message: String?, throwable: Throwable?) {
        val safeMsg = message.orEmpty()
        if (throwable != null) {
            Log.i(tag, message, throwable)
        } else {
            Log.i(tag, safeMsg)
        }
    }

    /**
     * Same null handling as logDebug, at warn level.
     */
    private fun logWarn(tag: String, message: String?, throwable: Throwable?) {
        val safeMsg = message.orEmpty()
        if (throwable != null) {
            Log.w(tag, message, throwable)
        } else {
            Log.w(tag, safeMsg)
        }
    }
}
