/*
 * Process-wide logging front end. Every public call reduces to a level, a tag, an optional
 * throwable and either text or a text provider. It then goes through dispatch or dispatchLazy,
 * which resolve the tag and hand a LogMessage to the current sink. enabled and sink are volatile
 * shared state that applyConfig replaces. Each dispatch reads them at call time, so a new config
 * affects only later messages. LogCategory overloads use the category's tag, and overloads without
 * a tag use LogCategory.Others. timed and Stopwatch log durations at INFO level.
 */
package io.branch.search.internal.logger.api

import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.LogMessage
import io.branch.search.internal.logger.LogSink
import io.branch.search.logger.BranchLogConfig
import logging.LogLevel

object BranchLogger : TagResolver {

    /**
     * When true, resolveTag may replace caller tags with LoggerDefaults.tagOverride(); applyConfig
     * copies it from config.overrideTags.
     */
    @Volatile
    internal var enabled: Boolean = false

    /**
     * Destination of every message; it starts as LoggerDefaults.defaultSink() and applyConfig
     * replaces it wholesale.
     */
    @Volatile
    internal var sink: LogSink = LoggerDefaults.defaultSink()

    /**
     * Compares the current sink with what LoggerDefaults.defaultSink() returns now, using equals.
     */
    @JvmStatic
    fun isDefaultSink(): Boolean = sink == LoggerDefaults.defaultSink()

    /**
     * Forwards to the interface default, which returns LoggerDefaults.tagOverride() when enabled
     * is true and the override is non-null, and otherwise returns tag unchanged.
     */
    override fun resolveTag(enabled: Boolean, tag: String): String {
        return super<TagResolver>.resolveTag(enabled, tag)
    }

    /**
     * Timing starts at this call; lapping the returned Stopwatch logs the elapsed milliseconds
     * under tag at INFO.
     */
    fun startTimer(tag: LogCategory): Stopwatch = Stopwatch(tag, this)

    /**
     * Messages dispatched after this call use the new tag mode and sink; messages already handed
     * to the old sink stay there.
     */
    internal fun applyConfig(config: BranchLogConfig) {
        this.enabled = config.overrideTags
        this.sink = config.logger
    }

    /**
     * Wraps text that the caller has already built in a TextLogMessage; the sink alone decides
     * whether to keep it.
     */
    @JvmStatic
    private fun dispatch(level: LogLevel, tag: String, msg: String?, throwable: Throwable?) =
        sink.log(LogMessage.createTextMessage(level, resolveTag(enabled, tag), msg, throwable))

    /**
     * Passes the provider unevaluated, so an expensive string is built only if the sink reads
     * message.
     */
    @JvmStatic
    private fun dispatchLazy(
        level: LogLevel,
        tag: String,
        msg: (() -> String?)?,
        throwable: Throwable?
    ) = sink.log(LogMessage.createLazyMessage(level, resolveTag(enabled, tag), msg, throwable))

    /**
     * Private core of the eager INFO overloads. The public variants take the tag from a
     * LogCategory or Others and pass null when there is no cause.
     */
    @JvmStatic
    private fun logInfo(tag: String, msg: String?, cause: Throwable?) =
        dispatch(LogLevel.INFO, tag, msg, cause)

    @JvmStatic
    fun logInfo(logTag: LogCategory, msg: String, cause: Throwable) =
        logInfo(logTag.tag, msg, cause)

    @JvmStatic
    fun logInfo(tag: String, msg: String) =
        logInfo(tag, msg, null)

    @JvmStatic
    fun logInfo(logTag: LogCategory, msg: String) =
        logInfo(logTag.tag, msg, null)

    @JvmStatic
    fun logInfo(msg: String) =
        logInfo(LogCategory.Others.tag, msg, null)

    /**
     * Lazy INFO core; its function-typed msg keeps it distinct from the String? core above.
     */
    @JvmStatic
    private fun logInfo(
        tag: String,
        msg: () -> String?,
        throwable: Throwable?
    ) = dispatchLazy(LogLevel.INFO, tag, msg, throwable)

    /**
     * throwable comes before msg so that Kotlin callers can pass the provider as a trailing
     * lambda, as in logInfo(category) { text }.
     */
    @JvmStatic
    fun logInfo(
        logTag: LogCategory,
        throwable: Throwable? = null,
        msg: () -> String?
    ) = logInfo(logTag.tag, msg, throwable)

    /**
     * WARN core; WARN has no lazy path, so its text is always built before the call.
     */
    @JvmStatic
    private fun logWarn(tag: String, msg: String?, cause: Throwable?) =
        dispatch(LogLevel.WARN, tag, msg, cause)

    @JvmStatic
    fun logWarn(logTag: LogCategory, msg: String, cause: Throwable) =
        logWarn(logTag.tag, msg, cause)

    /**
     * Log a [msg] in warn level tagged with [logTag].
     */
    @JvmStatic
    fun logWarn(
        logTag: LogCategory,
        msg: String
    ) = logWarn(logTag.tag, msg, null)

    /**
     * Log a [msg] in warn level tagged with [tag].
     */
    @JvmStatic
    fun logWarn(tag: String, msg: String) = logWarn(tag, msg, null)

    /**
     * Every ERROR overload ends in logError2, which sends the text eagerly; ERROR has no lazy
     * path.
     */
    @JvmStatic
    fun logError(tag: String, msg: String, cause: Throwable) =
        logError2(tag, msg, cause)

    /**
     * Log a [msg] in error level tagged with [tag].
     */
    @JvmStatic
    fun logError(tag: String, msg: String) =
        logError2(tag, msg, null)

    /**
     * Log a [msg] in error level tagged with [logTag].
     */
    @JvmStatic
    fun logError(logTag: LogCategory, msg: String) =
        logError2(logTag.tag, msg, null)

    /**
     * Log a [msg] in error level with default tag.
     */
    @JvmStatic
    fun logError(msg: String) = logError2(LogCategory.Others.tag, msg, null)

    /**
     * The message stays null, so sinks get only the throwable; LogcatLogSink then passes a null
     * message along with it.
     */
    @JvmStatic
    fun logError(tag: String, cause: Throwable) = logError2(tag, null, cause)

    /**
     * Log a [msg] in error level with associated [cause] exception.
     */
    @JvmStatic
    fun logError(logTag: LogCategory, msg: String, cause: Throwable) =
        logError2(logTag.tag, msg, cause)

    @JvmStatic
    fun logError(logTag: LogCategory, cause: Throwable) =
        logError2(logTag.tag, null, cause)

    /**
     * Tagged Others with null text.
     */
    @JvmStatic
    fun logError(cause: Throwable) =
        logError2(LogCategory.Others.tag, null, cause)

    /**
     * A private logError with these parameters would have the same JVM signature as the public
     * logError(String, String, Throwable), because nullability does not change JVM types.
     */
    @JvmStatic
    private fun logError2(tag: String, msg: String?, cause: Throwable?) =
        dispatch(LogLevel.ERROR, tag, msg, cause)

    /**
     * Log a [msg] in debug level tagged with [tag].
     */
    @JvmStatic
    private fun logDebug(tag: String, msg: String?, cause: Throwable?) =
        dispatch(LogLevel.DEBUG, tag, msg, cause)

    /**
     * Log a [msg] in debug level tagged with [tag].
     */
    @JvmStatic
    fun logDebug(tag: String, msg: String) = logDebug(tag, msg, null)

    /**
     * Log a [msg] in debug level tagged with [logTag].
     */
    @JvmStatic
    fun logDebug(logTag: LogCategory, msg: String) = logDebug(logTag.tag, msg, null)

    /**
     * Log a [msg] in debug level.
     */
    @JvmStatic
    fun logDebug(msg: String) = logDebug(LogCategory.Others.tag, msg, null)

    /**
     * Lazy DEBUG core; every debug overload that takes a provider ends here.
     */
    @JvmStatic
    private fun logDebug(
        tag: String,
        msg: () -> String?,
        throwable: Throwable?
    ) = dispatchLazy(LogLevel.DEBUG, tag, msg, throwable)

    /**
     * In Kotlin, logDebug(tag) { text } resolves here, while logDebug(tag, text) with a String
     * goes to the eager overload.
     */
    @JvmStatic
    fun logDebug(
        tag: String,
        throwable: Throwable? = null,
        msg: () -> String?
    ) = logDebug(tag, msg, throwable)

    /**
     * Log a [msg] in debug level tagged with [logTag].
     */
    @JvmStatic
    fun logDebug(
        logTag: LogCategory,
        throwable: Throwable? = null,
        msg: () -> String?
    ) = logDebug(logTag.tag, msg, throwable)

    /**
     * Log a [msg] in debug level.
     */
    @JvmStatic
    fun logDebug(
        throwable: Throwable? = null,
        msg: () -> String?
    ) = logDebug(LogCategory.Others.tag, msg, throwable)

    // The shorter names the library's callers use for the calls above.

    @JvmStatic
    val shared: BranchLogger
        get() = this

    /**
     * d, i, e, info, warn, error, log and logException only forward to the overloads above at the
     * matching level.
     */
    @JvmStatic
    fun d(tag: String, msg: String) = logDebug(tag, msg)

    @JvmStatic
    fun d(logTag: LogCategory, msg: String) = logDebug(logTag, msg)

    @JvmStatic
    fun d(msg: String) = logDebug(msg)

    @JvmStatic
    fun d(logTag: LogCategory, throwable: Throwable?, msg: () -> String?) = logDebug(logTag, throwable, msg)

    /**
     * Passing null explicitly selects the tagless lazy overload, which tags the message Others.
     */
    @JvmStatic
    fun d(msg: () -> String?) = logDebug(null, msg)

    /**
     * The only public eager DEBUG call that carries a cause.
     */
    @JvmStatic
    fun debug(logTag: LogCategory, msg: String, cause: Throwable) = logDebug(logTag.tag, msg, cause)

    /**
     * Same as d(msg): DEBUG under Others, not INFO.
     */
    @JvmStatic
    fun log(msg: String) = logDebug(msg)

    /**
     * log and logLazy are identical; both defer the text at DEBUG with no throwable.
     */
    @JvmStatic
    fun log(logTag: LogCategory, msg: () -> String?) = logDebug(logTag, null, msg)

    @JvmStatic
    fun logLazy(logTag: LogCategory, msg: () -> String?) = logDebug(logTag, null, msg)

    @JvmStatic
    fun i(logTag: LogCategory, msg: String) = logInfo(logTag, msg)

    @JvmStatic
    fun i(logTag: LogCategory, msg: String, cause: Throwable) = logInfo(logTag, msg, cause)

    @JvmStatic
    fun info(logTag: LogCategory, msg: String) = logInfo(logTag, msg)

    @JvmStatic
    fun warn(logTag: LogCategory, msg: String) = logWarn(logTag, msg)

    @JvmStatic
    fun logWarning(tag: String, msg: String) = logWarn(tag, msg)

    @JvmStatic
    fun e(logTag: LogCategory, msg: String) = logError(logTag, msg)

    @JvmStatic
    fun e(logTag: LogCategory, msg: String, cause: Throwable) = logError(logTag, msg, cause)

    @JvmStatic
    fun e(tag: String, msg: String, cause: Throwable) = logError(tag, msg, cause)

    /**
     * Tags the error Others.
     */
    @JvmStatic
    fun e(msg: String, cause: Throwable) = logError(LogCategory.Others, msg, cause)

    @JvmStatic
    fun error(logTag: LogCategory, msg: String, cause: Throwable) = logError(logTag, msg, cause)

    /**
     * Logs the cause at ERROR with a null message.
     */
    @JvmStatic
    fun logException(logTag: LogCategory, cause: Throwable) = logError(logTag, cause)

    @JvmStatic
    fun logException(tag: String, cause: Throwable) = logError(tag, cause)

    /**
     * Runs [block] and logs under [tag] how long it took, as "[message] took Nms".
     */
    inline fun <T> timed(tag: LogCategory, message: String, block: () -> T): T {
        // Starts timing before block, so the measured time covers block plus the Stopwatch
        // construction.
        val stopwatch = startTimer(tag)
        // The finally clause records the lap even when block throws, so failed runs are timed too;
        // the exception still propagates.
        try {
            return block()
        } finally {
            stopwatch.lap(message)
        }
    }

    /**
     * Alias of timed with identical behavior.
     */
    inline fun <T> withTimer(tag: LogCategory, message: String, block: () -> T): T = timed(tag, message, block)
}
