/*
 * Saves crash reports as text files in a dedicated directory, then replays them to a callback
 * through an optional regex filter, deleting each file once it is handled. CrashHelper wraps an
 * optional TaskRunner delegate and forwards timer, flush and configuration calls to it. A separate
 * config.json records whether crash handling is enabled. handleSessionAnalytics updates that file
 * on a background coroutine under a mutex, and loadIsCrashReportingEnabled reads it back.
 * writeCrashReport writes a single JSON header line followed by the stack trace, which is the
 * layout PersistedCrash.read parses.
 */
package io.branch.search.internal.analytics

import android.content.Context
import app.workflow.storage.WorkflowFileManager
import io.branch.search.internal.AnalyticsManager
import io.branch.search.internal.analytics.AnalyticsLog.log
import io.branch.search.internal.RemoteConfiguration
import io.branch.search.internal.restore.NukeOption
import io.branch.search.internal.shared.getSDKVersion
import io.branch.search.internal.util.AppContextHelper
import io.branch.search.internal.util.BranchScopes.appScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.io.PrintWriter
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern

internal class CrashHelper(
    private val fileManager: WorkflowFileManager,
    private val delegate: TaskRunner?
) : TaskRunner {

    companion object {

        /**
         * Value to hold whether we should suppress crashes.
         */
        internal var crashReportingEnabled = AtomicBoolean(false)

        @JvmStatic
        @JvmName("create")
        internal fun create(context: Context, builder: CrashLoopHandler.Builder? = null): CrashHelper {
            val helper = AppContextHelper(context)
            val crashFileManager =
                WorkflowFileManager(helper.getFilesDirectory(), "bnc_persisted_crashes")
            val crashLoopHandler = builder?.run {
                setRecoveryHandler(NukeOption(helper))
                build(crashFileManager)
            }
            return CrashHelper(crashFileManager, crashLoopHandler)
        }

        internal fun shouldHandleCrashes(
            config: RemoteConfiguration,
            analytics: AnalyticsManager
        ): Boolean {
            // Both the remote flag and analytics must be enabled; if either is off, the result is
            // false.
            return config.enable_crash_reporting && analytics.isEnabled
        }

        private fun generateFileName(): String {
            // The random UUID keeps crash file names distinct. The .txt suffix is what
            // listCrashFiles selects on, so config.json in the same directory is never treated as
            // a crash.
            return UUID.randomUUID().toString() + ".txt"
        }
    }

    /* Mutex guarding the enabled state and its persistence */
    private val scope = Mutex()

    /**
     * Holds the last value compared in handleSessionAnalytics. Because it starts false, a first
     * call computing false writes nothing unless enableAnyway is set.
     */
    private var enabledState: AtomicBoolean = AtomicBoolean(false)

    /**
     * Holds only the most recently compiled regex filter, so repeated calls with the same pattern
     * reuse it instead of recompiling.
     */
    private var cachedFilter: RegexCrashFilter? = null

    @JvmName("updateCrashReportingFlag")
    internal fun updateCrashReportingFlag(remoteConfig: RemoteConfiguration) {
        // This reads enable_crash_suppress, not enable_crash_reporting, so this shared flag is set
        // independently of the persisted enabled state.
        crashReportingEnabled.set(remoteConfig.enable_crash_suppress)
    }

    @JvmName("handleSessionAnalytics")
    internal fun handleSessionAnalytics(
        remoteConfiguration: RemoteConfiguration,
        analyticsManager: AnalyticsManager,
        enableAnyway: Boolean
    ) {
        appScope.launch(Dispatchers.IO) {
            // lock suspends the coroutine rather than blocking a thread. Holding it makes the
            // compare and the file write one step, so concurrent launches cannot interleave their
            // writes.
            scope.lock()

            try {
                val enabled = shouldHandleCrashes(remoteConfiguration, analyticsManager)
                // getAndSet stores the new value and returns the old one. For example, old false
                // and new true writes true; old true and new true writes only when enableAnyway is
                // set.
                if (enabledState.getAndSet(enabled) != enabled || enableAnyway) {
                    persistIsCrashReportingEnabled(enabled)
                }

            } finally {
                scope.unlock()
            }
        }
    }

    override suspend fun onTimeTick(timeMillis: Long) {
        delegate?.onTimeTick(timeMillis)
    }

    override fun flush() {
        delegate?.flush()
    }

    override fun applyRemoteConfiguration(config: RemoteConfiguration, updated: Boolean) {
        delegate?.applyRemoteConfiguration(config, updated)
    }

    private fun persistIsCrashReportingEnabled(enabled: Boolean) {
        try {
            val json = JSONObject().apply {
                put("enabled", enabled)
            }.toString()
            fileManager.writeText("config.json", json)
        } catch (t: IOException) {
            log("CrashHelper.persistIsCrashReportingEnabled", t)
        }
    }

    internal fun loadIsCrashReportingEnabled(): Boolean {
        return try {
            val f = fileManager.directory.resolve("config.json")
            // A missing file yields false, as does any read or parse error or a missing "enabled"
            // key, through the catch below.
            val text = if (f.exists()) WorkflowFileManager.readText(f, 32) else null
            if (text != null) {
                JSONObject(text).getBoolean("enabled")
            } else false
        } catch (t: Exception) {
            log("CrashHelper.loadIsCrashReportingEnabled", t)
            false
        }

    }

    internal fun handlePendingCrashes(
        remoteConfig: RemoteConfiguration,
        callback: CrashCallback
    ) {
        try {
            // With reporting disabled, pending files are deleted unread so they do not pile up.
            if (remoteConfig.enable_crash_reporting) {
                loadCrashes(callback, createFilter(remoteConfig))
            } else {
                deleteCrashFiles()
            }
        } catch (t: Exception) {
            log("CrashHelper.handlePendingCrashes", "Error on handling pending crashes", t)
        }
    }

    internal fun isCrashReportingEnabled(): Boolean {
        return crashReportingEnabled.get()
    }

    private fun deleteCrashFiles() {
        listCrashFiles(fileManager).forEach { file ->
            fileManager.deleteFile(file.name)
        }
    }

    private fun createFilter(config: RemoteConfiguration): CrashFilter {
        return if (config.enable_crash_filtering) {
            filterForRegex(config.crash_filtering_regex)
        } else AcceptAllCrashFilter()
    }

    private fun filterForRegex(regex: String): CrashFilter {
        // The cached filter is reused only when its pattern text equals the requested regex;
        // otherwise a new filter replaces it.
        val cached = cachedFilter?.takeIf { it.pattern.pattern() == regex }
        return cached ?: RegexCrashFilter(regex).also {
            cachedFilter = it
        }
    }

    internal fun writeCrashReport(
        timestamp: Long,
        thread: Thread,
        throwable: Throwable,
        processName: String
    ) {
        val crashFileName = generateFileName()
        // The header is built by hand as one JSON line. JSONObject.quote escapes the strings so
        // the line stays valid JSON, and read can take it with a single readLine. The stack trace
        // starts after println.
        PrintWriter(fileManager.openWriter(crashFileName)).use { writer ->
            writer.print("{\"timestamp\":$timestamp,")
            writer.print("\"sdk_version\":${JSONObject.quote(getSDKVersion())},")
            writer.print("\"process_name\":${JSONObject.quote(processName)},")
            writer.println("\"thread_name\":${JSONObject.quote(thread.name)}}")

            throwable.printStackTrace(writer)
        }
    }

    /**
     * The parameter shadows the field of the same name. Only files whose extension is exactly txt
     * are kept.
     */
    private fun listCrashFiles(fileManager: WorkflowFileManager): List<File> {
        val files = fileManager.listFiles()
        val results = mutableListOf<File>()
        files.forEach { file ->
            val extension = file.extension
            if (extension == "txt")
                results.add(file)
        }
        return results
    }

    private fun loadCrashes(
        callback: CrashCallback,
        filter: CrashFilter
    ) {
        listCrashFiles(fileManager).forEach { file ->

            try {
                val crash = PersistedCrash.read(fileManager, file)

                if (filter.accept(crash)) {
                    callback.accept(crash)
                }
                // Each file is deleted whether or not the filter accepts it, and the catch deletes
                // it on failure too. This way a corrupt file cannot fail again on every later run.
                fileManager.deleteFile(file.name)
            } catch (t: Exception) {
                log("CrashHelper.loadCrashes", t)
                fileManager.deleteFile(file.name)
            }
        }
    }

    private interface CrashFilter {
        fun accept(crash: PersistedCrash): Boolean
    }

    private class AcceptAllCrashFilter : CrashFilter {
        override fun accept(crash: PersistedCrash): Boolean = true
    }

    private class RegexCrashFilter(regex: String) : CrashFilter {
        val pattern = Pattern.compile(regex)
        override fun accept(crash: PersistedCrash): Boolean {
            // matches() requires the whole stack trace to match, not just a substring. The pattern
            // has no flags, so '.' does not cross line breaks in a multi-line trace.
            val matcher = pattern.matcher(crash.stackTrace)
            return matcher.matches()
        }
    }

    internal fun interface CrashCallback {
        fun accept(crash: PersistedCrash)
    }

    data class PersistedCrash(
        val file: File,
        val timestamp: Long,
        val sdkVersion: String,
        val processName: String,
        val threadName: String,
        val stackTrace: String
    ) {
        companion object {
            fun read(fileManager: WorkflowFileManager, file: File): PersistedCrash {
                WorkflowFileManager.openReader(file).buffered().use { reader ->
                    val firstLine = reader.readLine()
                        ?: throw IllegalStateException("Persisted crash file empty")
                    val json = JSONObject(firstLine)
                    val timestamp = json.getLong("timestamp")
                    val sdkVersion = json.getString("sdk_version")
                    // optString returns an empty string when process_name is absent, while the
                    // other keys are required and throw if missing.
                    val processName = json.optString("process_name")
                    val threadName = json.getString("thread_name")
                    val lines = mutableListOf<String>()
                    reader.forEachLine(lines::add)
                    return PersistedCrash(
                        file,
                        timestamp,
                        sdkVersion,
                        processName,
                        threadName,
                        lines.joinToString(System.lineSeparator())
                    )
                }
            }
        }
    }
}
