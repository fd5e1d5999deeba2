/*
 * Describes a session saved to a file. Its size is the file length, read once on first access,
 * while content calls contentBlock again on every read.
 */
package io.branch.search.internal.analytics

import java.io.File

internal data class PersistedSession(
    override val sessionId: String,
    val file: File,
    val contentBlock: () -> String?
) : AnalyticsSession {

    // -1 when the file length can't be read
    private val sizeLazy = lazy {
        try {
            file.length()
        } catch (e: Exception) {
            -1L
        }
    }
    /**
     * Once read, the size is cached, so later changes to the file length are not seen.
     */
    override val size: Long get() = sizeLazy.value
    override val content: String? get() = contentBlock()

    override fun toString() =
        "PersistedSessionImpl(sessionId=$sessionId, file=$file, contentBlock=$contentBlock)"
}
