/*
 * Stores each analytics buffer key as its own text file, named after the key with a .txt suffix,
 * in a directory under the app files folder.
 */
package io.branch.search.internal.analytics

import io.branch.search.internal.util.AppContextHelper
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.PrintWriter
import app.workflow.storage.WorkflowFileManager

internal class FileAnalyticsBufferPersistence(private val fileManager: WorkflowFileManager) :
    TrackingCallback {

    constructor(contextDelegate: AppContextHelper) : this(
        WorkflowFileManager(
            contextDelegate.getFilesDirectory(),
            "bnc_persisted_analytics_buffer"
        )
    )

    override fun saveContent(key: String, content: String) {
        val fileName = fileNameFor(key)
        // Each call appends one line, so a buffer file holds one entry per line and readLines
        // returns them in write order.
        fileManager.openAppendStream(fileName).use { fos ->
            PrintWriter(fos).use { it.println(content) }
        }
    }

    override fun readLines(key: String, handleLine: (String) -> Unit) {
        val fileName = fileNameFor(key)
        val file = fileManager.directory.resolve(fileName)
        // A missing file means nothing was saved for this key, and the handler is never called.
        if (file.exists()) {
            val reader = BufferedReader(
                InputStreamReader(file.inputStream(), Charsets.UTF_8)
            )
            reader.forEachLine(handleLine)
        }
    }

    fun deleteEntry(key: String) {
        fileManager.deleteFile(fileNameFor(key))
    }

    override fun deleteEntries(keys: List<String>) {
        keys.forEach { deleteEntry(it) }
    }

    private fun fileNameFor(key: String): String = "$key.txt"
}
