/*
 * Appends each message to a file as a text line with a UTC timestamp and the formatted tag, plus
 * the stack trace for ERROR. log only queues the write on a single-thread executor, so callers
 * don't wait on the disk and lines keep submission order. The companion picks a per-process file
 * name under the app's external files directory and shows a toast when it creates the sink.
 */
package io.branch.search.internal.logger.impl

import android.content.Context
import android.util.Log
import android.widget.Toast
import io.branch.search.internal.logger.LogMessage
import io.branch.search.internal.logger.LogSink
import io.branch.search.internal.util.AppContextHelper
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import logging.LogLevel

internal class FileLogSink(
    private val file: File
) : LogSink {

    /**
     * SimpleDateFormat keeps mutable state; here it is used only from the executor's single
     * thread.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    init {
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
    }

    override fun log(message: LogMessage) {
        // Lazy messages are resolved on the executor thread, so their providers run later and off
        // the caller's thread.
        executor.submit { writeMessage(message) }
    }

    private fun writeMessage(message: LogMessage) {
        // Opens the file in append mode for each message and closes it through use, so every line
        // is flushed before the next task.
        BufferedWriter(FileWriter(file, true)).use {
            it.write(format(message))
            it.newLine()
        }
    }

    private fun format(message: LogMessage): String {
        // The timestamp records when the line is written, not when the message was logged.
        val time = "UTC ${dateFormat.format(Date())}"

        return if (message.level == LogLevel.ERROR) {
            "$time ${message.formatTag()}: ${message.message}\n${Log.getStackTraceString(message.throwable)}"
        } else {
            "$time ${message.formatTag()}: ${message.message}"
        }
    }

    internal companion object FileLogSinkFactory {
        fun create(context: Context, name: String): FileLogSink {
            val contextHelper = AppContextHelper(context)
            val processName = if (contextHelper.isMainProcess()) {
                "[main process]"
            } else {
                "[${contextHelper.getCurrentProcessName().substringBefore(":")}]"
            }

            // For example, name "log" gives "log[main process]" in the main process; in a process
            // named "pkg:remote" it gives "log[pkg]".
            val file = File(context.getExternalFilesDir(null), "$name$processName")
            Toast.makeText(context, "Examplesoft log created in $processName", Toast.LENGTH_LONG).show()
            return FileLogSink(
                file
            )
        }
    }
}
