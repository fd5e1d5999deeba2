/*
 * Prepares WebView for secondary processes and supplies the default user agent as cache data. In a
 * non-main process, construction gives WebView a data directory suffix for that process and clears
 * a lock file held elsewhere. getData retries the user agent fetch, and clear ends the process.
 */
package io.branch.search.internal.util

import android.text.TextUtils
import android.webkit.WebSettings
import android.webkit.WebView
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import kotlin.system.exitProcess

internal class WebViewHelper(private val context: AppContextHelper) : Cache {

    init {
        val isMainProcess = context.isMainProcess()
        if (!isMainProcess) {
            applyDataDirectorySuffix(context)
        }
    }

    fun applyDataDirectorySuffix(context: AppContextHelper) {
        try {
            var suffix = ""
            val processName = context.getCurrentProcessName()
            // A suffix is set only when the process name differs from the package name. It is the
            // process name, or the package name when the process name is empty.
            if (!TextUtils.equals(context.getPackageName(), processName)) {
                suffix = if (TextUtils.isEmpty(processName)) {
                    context.getPackageName()
                } else {
                    processName
                }
                // Android accepts this only before the process creates its first WebView. Any
                // exception thrown here is printed and ignored.
                WebView.setDataDirectorySuffix(suffix)
            }

            deleteStaleWebViewLock(context, suffix)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Deletes the WebView data lock file when it is held elsewhere, then recreates it.
    fun deleteStaleWebViewLock(context: AppContextHelper, suffix: String) {
        val lockFile = File("${context.context.dataDir.absolutePath}/app_webview_$suffix/webview_data.lock")
        if (lockFile.exists()) {
            try {
                val raf = RandomAccessFile(lockFile, "rw")
                raf.use {
                    // A null result means another program holds the lock, so the file is deleted
                    // and then recreated, but only if the delete succeeded.
                    val lock = raf.channel.tryLock()
                    if (lock != null) {
                        lock.close()
                    } else {
                        ensureFile(lockFile, lockFile.delete())
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                // On an I/O failure, the file is deleted if it is still present and recreated only
                // when that delete succeeded.
                val res = if (lockFile.exists()) {
                    lockFile.delete()
                } else false
                ensureFile(lockFile, res)
            }
        }
    }

    fun ensureFile(lockFile: File, exists: Boolean) {
        try {
            if (exists && !lockFile.exists()) {
                lockFile.createNewFile()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getData(): Pair<String?, Cache.Source> = fetchUserAgent()

    /**
     * Returns the default WebView user agent, trying up to 11 times.
     */
    internal fun fetchUserAgent(): Pair<String?, Cache.Source> {
        val timer = BranchLogger.shared.startTimer(LogCategory.UserAgentFetch)
        var userAgent: String? = null
        var failure: String? = null
        try {
            var attempts = 0
            // The post-increment allows 11 attempts, and a null result or an Exception moves on to
            // the next one. After the last attempt, the final value, which may be null, is still
            // tagged REAL.
            while (attempts++ < 11) {
                try {
                    userAgent = WebSettings.getDefaultUserAgent(context.context)
                    if (userAgent == null) {
                        continue
                    }
                    return Pair(userAgent, Cache.Source.REAL)
                } catch (e: Exception) {
                    BranchLogger.logError(
                        LogCategory.UserAgentFetch,
                        "Failed to fetch user agent", e
                    )
                }
            }
        } catch (e: Throwable) {
            // Only a Throwable that is not an Exception reaches this point. Its class name is
            // added to the timer lap before it is rethrown.
            failure = e.javaClass.simpleName
            throw e
        } finally {
            timer.lap("WebSettings.getDefaultUserAgent${failure?.let { " FAILING with $it" } ?: ""}")
        }

        return Pair(userAgent, Cache.Source.REAL)
    }

    internal fun halt(): Nothing {
        exitProcess(0)
    }
    /**
     * Clearing ends the whole process with status 0 instead of returning.
     */
    override fun clear() = halt()
}
