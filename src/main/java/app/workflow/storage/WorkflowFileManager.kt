/*
 * Wraps file access in one subdirectory of a given directory, creating it on first use. Failures
 * are swallowed. A file that can't be opened yields an in-memory stream, so writes are lost and
 * reads see empty text. Listing or lookup failures give empty or false results.
 */
package app.workflow.storage

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter

class WorkflowFileManager(
    val dir: File,
    val subdirName: String
) {

    /**
     * The directory is resolved, and created when missing, on first access.
     */
    val directoryLazy =
        lazy { dir.resolve(subdirName).also { it.mkdirs() } }

    val directory: File
        get() = directoryLazy.value

    fun deleteFile(fileName: String): Boolean {
        // Returns false, without throwing, when the file is missing or can't be deleted.
        return directory.resolve(fileName).delete()
    }

    fun fileExists(fileName: String): Boolean {
        // list() returns null when the directory can't be read, and both that case and a thrown
        // error count as not existing.
        return runCatching { directory.list()?.contains(fileName) }.getOrNull() == true
    }

    fun listFiles(): Array<File> {
        return runCatching { directory.listFiles() }.getOrNull() ?: arrayOf()
    }

    fun openWriter(fileName: String): OutputStreamWriter =
        runCatching {
            OutputStreamWriter(FileOutputStream(directory.resolve(fileName)))
        }.getOrElse {
            OutputStreamWriter(ByteArrayOutputStream())
        }

    fun openAppendStream(fileName: String): OutputStream =
        runCatching {
            // The true flag opens the file in append mode, so existing content is kept.
            FileOutputStream(directory.resolve(fileName), true)
        }.getOrElse {
            ByteArrayOutputStream()
        }

    fun writeText(fileName: String, text: String) =
        openWriter(fileName).use { it.write(text) }

    companion object {
        @JvmStatic
        fun openReader(file: File): InputStreamReader =
            runCatching {
                InputStreamReader(FileInputStream(file))
            }.getOrElse {
                InputStreamReader(ByteArrayInputStream(ByteArray(0)))
            }

        /**
         * use closes the underlying reader after reading, even if readText throws.
         */
        @JvmStatic
        fun readText(file: File, bufferSize: Int): String =
            openReader(file).use { it.buffered(bufferSize).readText() }
    }
}
