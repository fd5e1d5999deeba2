package io.branch.search.internal.analytics

import app.dispatch2.AppUtils
import app.workflow.storage.WorkflowFileManager
import io.branch.search.internal.RemoteConfiguration
import io.branch.search.internal.restore.RestoreHandler
import io.branch.search.internal.util.BranchScopes
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject
import java.io.IOException
import java.io.PrintWriter
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * Handler with detection for loops, with capability of executing a
 * specific action on detection.
 *
 * @property fileManager Workflow file manager for reading/writing data.
 * @property processName Name of the process, used in the loop data file name.
 * @property recoveryHandler Optional handler triggered when a crash loop is detected.
 * @property dispatcherContext Coroutine dispatcher for async operations.
 *
 */
internal class CrashLoopHandler private constructor(
    private val fileManager: WorkflowFileManager,
    private val processName: String,
    private val recoveryHandler: RestoreHandler?,
    private val dispatcherContext: CoroutineDispatcher
) : TaskRunner {

    /**
     * Serializes config saves, so each save compares against the values left by the one before it.
     */
    private val configMutex = Mutex()
    /**
     * Guards the loop data files, so an append and a trimming rewrite never run at the same time.
     */
    private val dataMutex = Mutex()

    private val handlerEnabledFlag = AtomicBoolean()
    private val detectionCapValue = AtomicInteger()
    private val hindsightValue = AtomicLong()

    /**
     * Runs asynchronously. The atomics start as false/0/0, so the first call writes the file
     * unless the remote values equal those.
     */
    override fun applyRemoteConfiguration(remoteConfiguration: RemoteConfiguration, force: Boolean) {
        BranchScopes.appScope.launch(dispatcherContext) {
            configMutex.withLock {
                // getAndSet stores the new values and returns the old ones in one step, giving the
                // values seen before this call.
                val previousConfigValues = ConfigValues(
                    handlerEnabledFlag.getAndSet(remoteConfiguration.crash_loop_handler_enabled),
                    detectionCapValue.getAndSet(remoteConfiguration.crash_loop_detection_cap),
                    hindsightValue.getAndSet(remoteConfiguration.crash_loop_hindsight)
                )

                val currentConfigValues = ConfigValues.fromRemoteConfig(remoteConfiguration)

                // With force set, the file is rewritten even when nothing changed.
                if (currentConfigValues != previousConfigValues || force) {
                    try {
                        val jsonObject = JSONObject()
                        jsonObject.put("handler_enabled", currentConfigValues.handlerEnabled)
                        jsonObject.put("detection_cap", currentConfigValues.detectionCap)
                        jsonObject.put("hindsight", currentConfigValues.hindsight)

                        // If the write fails, the error is only logged and the file keeps its
                        // earlier content.
                        fileManager.writeText(loopConfigFile, jsonObject.toString())
                    } catch (e: IOException) {
                        AnalyticsLog.log("DefaultCrashLoopHandler.saveLoopConfigValues", e)
                    }
                }
            }
        }
    }

    /**
     * Data class for crash loop configuration values.
     *
     * @property handlerEnabled Whether crash loop handler is enabled.
     * @property detectionCap The number of recent crashes that counts as a loop.
     * @property hindsight The time window for counting crashes.
     */
    internal data class ConfigValues constructor(
        val handlerEnabled: Boolean,
        val detectionCap: Int,
        val hindsight: Long
    ) {
        companion object {
            /**
             * Create ConfigValues from RemoteConfiguration.
             *
             * @param remoteConfiguration The remote configuration.
             * @return ConfigValues instance
             */
            fun fromRemoteConfig(remoteConfiguration: RemoteConfiguration): ConfigValues {
                return ConfigValues(
                    remoteConfiguration.crash_loop_handler_enabled,
                    remoteConfiguration.crash_loop_detection_cap,
                    remoteConfiguration.crash_loop_hindsight
                )
            }
        }
    }

    /**
     * Appends one line per call to the data file for this process, under dataMutex so it cannot
     * interleave with a trim.
     */
    override suspend fun onTimeTick(timestamp: Long) {
        dataMutex.withLock {
            val printWriter = PrintWriter(fileManager.openAppendStream(loopDataFilePrefix + processName))
            printWriter.use {
                it.println(timestamp.toString())
            }
        }
    }

    /**
     * Runs synchronously. It reads the config from the file, not from the atomics, so the values
     * saved by an earlier run decide the result.
     */
    override fun flush() {
        val config = loadConfig()

        // When disabled, returns before any data file is read, so no trimming happens either.
        if (!config.handlerEnabled) {
            return
        }

        // Any failure while loading data or recovering is logged and not rethrown.
        try {
            val timestampList = loadLoopData()

            if (hasEnoughRecentCrashes(timestampList, config)) {
                // Without a recovery handler, a detected loop has no effect.
                recoveryHandler?.apply {
                    this.recover()
                    AnalyticsLog.log(
                        "DefaultCrashLoopHandler.detectCrashLoop",
                        "Crash loop detected - recovery option triggered"
                    )
                }
            }
        } catch (e: Exception) {
            AnalyticsLog.log("DefaultCrashLoopHandler.detectCrashLoop", e)
        }
    }

    private fun loadLoopData(): List<Long> {
        // Holds one list of timestamps per source file; the lists are merged before returning.
        val timestampList: MutableList<List<Long>> = mutableListOf()

        // Timestamps are read from both the branch and the main process files.
        for (source in listOf("branch", "main")) {
            val file = loopDataFilePrefix + source
            val rawTimestampData = AppUtils.readLinesFromFile(fileManager, file)
            // Lines that do not parse as Long are skipped here but still count toward the trim
            // threshold.
            val parsedTimestamps = rawTimestampData.mapNotNull { it.toLongOrNull() }

            // Trim the file if it has grown too large.
            saveLoopData(file, rawTimestampData)

            timestampList.add(parsedTimestamps)
        }

        return timestampList.flatten(); // Flatten the list of lists
    }

    /**
     * Returns the RemoteConfiguration.EMPTY values when the file is absent, unreadable or missing
     * a key.
     */
    private fun loadConfig(): ConfigValues {
        val RemoteConfiguration = RemoteConfiguration.EMPTY
        val default = ConfigValues.fromRemoteConfig(RemoteConfiguration)

        return try {
            val file = fileManager.directory.resolve(loopConfigFile)
            // Reads with a limit of 8192.
            val jsonString = if (file.exists()) WorkflowFileManager.readText(file, 8192) else null
            // This return leaves the function, not just the try.
            if (jsonString == null) return default
            val parsedJsonObject = JSONObject(jsonString)
            ConfigValues(
                parsedJsonObject.getBoolean("handler_enabled"),
                parsedJsonObject.getInt("detection_cap"),
                parsedJsonObject.getLong("hindsight")
            )
        } catch (e: Exception) {
            AnalyticsLog.log("DefaultCrashLoopHandler.loadLoopDetectionConfigValues", e)
            default
        }
    }

    private fun saveLoopData(fileName: String, timestampList: List<String>) {
        // Rewrites only above 125 lines and then keeps 100, so 26 more lines are needed before the
        // next rewrite. For example, 130 lines become 100, while 125 lines stay as they are.
        // takeLast(100) keeps the last 100 lines as read. The rewrite ends with a line break so the
        // next appended timestamp starts a line of its own.
        if (timestampList.size > 125) {
            // Asynchronously keep at most 100 entries in the file.
            val loopData = timestampList.takeLast(100)
                .joinToString(System.lineSeparator(), postfix = System.lineSeparator())

            // The rewrite runs after this call returns, on dispatcherContext.
            BranchScopes.appScope.launch(dispatcherContext) {
                dataMutex.withLock {
                    fileManager.writeText(fileName, loopData)
                }
            }
        }
    }

    private fun hasEnoughRecentCrashes(timestamps: List<Long>, config: ConfigValues): Boolean {
        // hindsight is in milliseconds, matching currentTimeMillis, and the bound is inclusive.
        // With hindsight 60000 and cap 3, three entries from the last minute count as a loop. A
        // cap of 0 always counts as a loop.
        val filteredTimestamps = timestamps.filter { it >= System.currentTimeMillis() - config.hindsight }
        return filteredTimestamps.size >= config.detectionCap
    }

    /**
     * Builder for creating [CrashLoopHandler] instances.
     *
     * @property processName Name of the process, used in the loop data file name.
     */
    class Builder(
        private val processName: String
    ) {
        private var restoreHandler: RestoreHandler? = null
        /**
         * Defaults to Dispatchers.IO; this builder has no setter for it.
         */
        private var dispatcherContext: CoroutineDispatcher = Dispatchers.IO

        /**
         * Set the crash loop recovery handler.
         *
         * @param handler The recovery handler to trigger on crash loops.
         * @return This builder for chaining.
         */
        fun setRecoveryHandler(handler: RestoreHandler) =
            apply { restoreHandler = handler }

        /**
         * Build a [CrashLoopHandler] instance.
         *
         * @param fileManager Workflow file manager for reading/writing data.
         * @return Configured [CrashLoopHandler] instance
         */
        fun build(fileManager: WorkflowFileManager): CrashLoopHandler {
            return CrashLoopHandler(
                fileManager = fileManager,
                processName = processName,
                recoveryHandler = restoreHandler,
                dispatcherContext = dispatcherContext
            )
        }
    }

    companion object {
        private const val loopConfigFile = "loop_config.json"
        /**
         * Data files are named loop_data_<processName>. loadLoopData reads only the "branch" and
         * "main" suffixes.
         */
        private const val loopDataFilePrefix = "loop_data_"
    }
}
