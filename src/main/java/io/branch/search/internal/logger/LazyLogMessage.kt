/*
 * Holds a log message whose text comes from a provider function that runs at most once, on the
 * first read of message. A null provider gives a null message.
 */
package io.branch.search.internal.logger

import logging.LogLevel

internal class LazyLogMessage(
    level: LogLevel,
    tag: String,
    val messageProvider: (() -> String?)?,
    throwable: Throwable?
) : LogMessage(
    level,
    tag,
    throwable
) {
    /**
     * Kotlin's default lazy is synchronized, so readers on several threads share a single provider
     * call.
     */
    private val lazyText = lazy {
        messageProvider?.invoke()
    }

    override val message: String?
        get() = resolveText()

    private fun resolveText(): String? {
        return lazyText.value
    }
}
