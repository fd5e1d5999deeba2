/*
 * Saves each analytics session payload as a text file named by its session id. It lists the files
 * back as sessions whose content is read only when asked for. The list is ordered oldest first by
 * file modification time, and savePayload relies on that order to evict the oldest session when
 * the limit is reached.
 */
package io.branch.search.internal.analytics

import io.branch.search.internal.BranchSearchCore
import io.branch.search.internal.util.AppContextHelper
import java.io.File
import app.workflow.storage.WorkflowFileManager

internal class SessionFilePersistence(private val fileManager: WorkflowFileManager) : AnalyticsPersistence {

    constructor(ctx: AppContextHelper) : this(
        WorkflowFileManager(
            ctx.getFilesDirectory(),
            "bnc_persisted_analytics"
        )
    )

    override fun listSessions(): List<AnalyticsSession> {
        return fileManager.listFiles().map { file ->
            val sessionId = file.sessionIdFromName()
            PersistedSession(sessionId, file) { readPayload(sessionId) }
        }.sortedBy { it.file.lastModified() }
    }

    /**
     * Reverses fileNameFor, so the id is the file name without its .txt extension.
     */
    private fun File.sessionIdFromName(): String = nameWithoutExtension

    override fun savePayload(sessionId: String, payload: String, maxSessions: Int): Boolean {
        return try {
            val existingFiles = listSessions()
            // Only one file is deleted per save, so with maxSessions 3 and three files the oldest
            // is removed before the new one is written.
            if (existingFiles.size >= maxSessions) {
                val oldestFile = existingFiles.first()
                deletePayload(oldestFile.sessionId)
                BranchSearchCore.getInstance()?.logMessage(
                    "AnalyticsPersistenceHelper.writeSession",
                    "Deleted persisted session with id ${oldestFile.sessionId}, " +
                                "current size ${existingFiles.size}, max $maxSessions"
                )
            }
            this.fileManager.writeText(fileNameFor(sessionId), payload)
            true
        } catch (e: Exception) {
            AnalyticsLog.log("AnalyticsPersistenceHelper.writePayloadToInternalStorage", e)
            // After a failed write, any partial file for this id is removed and false is returned.
            deletePayload(sessionId)
            false
        }
    }

    override fun deletePayload(sessionId: String): Boolean {
        return try {
            fileManager.deleteFile(fileNameFor(sessionId))
        } catch (e: Exception) {
            AnalyticsLog.log("AnalyticsPersistenceHelper.deletePayload", "sessionId = $sessionId", e)
            false
        }
    }

    private fun readPayload(sessionId: String): String? {
        return try {
            try {
                // Any Throwable from the read, errors included, becomes an empty string rather
                // than null.
                WorkflowFileManager.readText(fileManager.directory.resolve(fileNameFor(sessionId)), 8192)
            } catch (t: Throwable) {
                ""
            }
        } catch (e: Exception) {
            AnalyticsLog.log(
                "AnalyticsPersistenceHelper.readPayloadFromInternalStorage",
                "fileName = ${fileNameFor(sessionId)}",
                e
            )
            null
        }
    }

    private fun fileNameFor(sessionId: String): String = "$sessionId.txt"

    internal companion object
}
