/*
 * Gathers diagnostic data into JSON analytics payloads. addDiagnosticsAsync fills the given
 * payload in place on a background coroutine through a fixed sequence of helpers, then hands it to
 * the callback on the main thread. addFailure appends an error entry to the payload's "failures"
 * array; it serves both JSON errors and persisted crash reports. The file helpers measure device
 * storage and the sizes of the Branch directories, and trackFilesDiagnostics sends that data as
 * one custom event.
 */
package io.branch.search.internal

import android.os.Environment
import android.os.StatFs
import io.branch.search.internal.AnalyticsManager.PayloadCallback
import io.branch.search.AnalyticsEvent
import io.branch.search.internal.analytics.CrashHelper
import io.branch.search.internal.image.ImageDownloader
import io.branch.search.internal.rawsqlite.DatabaseSlot
import io.branch.search.internal.util.AppContextHelper
import io.branch.search.internal.util.BranchDirectoryType
import io.branch.search.internal.util.BranchScopes
import io.branch.search.internal.util.DateFormatter
import io.branch.search.internal.util.SharedPrefs
import io.branch.search.internal.workflow.action.SsmlWorkflowAction
import java.io.File
import java.util.HashMap
import java.util.LinkedHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal abstract class DiagnosticsUtil {

    companion object {

        /**
         * Adds diagnostics to the analytics payload in the background.
         *
         * 1) Set config and device info.
         * 2) Check for crash data and process it if it exists.
         * 3) Set database diagnostics.
         * 4) Set Ssml data.
         * 5) Set Shared preference data.
         * 6) Set Image Lib diagnostics.
         * 7) Set device info from the service hub.
         * 8) Set connectivity diagnostics.
         *
         * @param [callback] invoked on the main thread with the completed payload.
         */
        @JvmStatic
        fun addDiagnosticsAsync(
            payload: JSONObject,
            callback: (PayloadCallback)?,
            branchSearch: BranchSearchCore,
            dateProvider: DateFormatter,
            crashHelper: CrashHelper
        ) {
            // Returns at once and writes the payload from a Default-dispatcher coroutine, so
            // callers should read the payload only after the callback fires.
            BranchScopes.appScope.launch(Dispatchers.Default) {
                // Only config/device info and crash handling sit in this try. A JSONException adds
                // a failure entry and the later steps still run, but if addConfigAndDeviceInfo
                // throws, crash handling is skipped in this pass.
                try {
                    addConfigAndDeviceInfo(branchSearch, payload)
                    val remoteConfig = branchSearch.getSessionStatus()
                    // The lambda turns a persisted crash into a failure entry on this same
                    // payload, with source BranchCrashReport.
                    crashHelper.handlePendingCrashes(remoteConfig) { addCrashReportFields(payload, it) }
                } catch (e: JSONException) {
                    addFailure(
                        payload,
                        "KAnalyticsUtil.addDiagnostics",
                        "failed to add device info/branch configuration to analytics payload."
                    )
                }
                DatabaseSlot.addDatabaseDiagnostics(payload, false)
                SsmlWorkflowAction.process(branchSearch.context, payload)
                SharedPrefs.addPrefsDiagnostics(branchSearch, payload)
                val imageDownloader = ImageDownloader.getOrCreate(
                    AppContextHelper(branchSearch.context),
                    branchSearch.logger,
                    branchSearch.eventLogger,
                    branchSearch.networkClient,
                    branchSearch.database
                )
                imageDownloader.applyConfig(payload)
                // Falls back to an empty object when device_info is missing, for example after the
                // JSONException above. Keys from the session's updated device info then overwrite
                // same-named keys written by addConfigAndDeviceInfo.
                val deviceInfo = payload.optJSONObject("device_info") ?: JSONObject()
                val updatedDeviceInfo = JSONObject(branchSearch.sessionState.updatedDeviceInfo)
                updatedDeviceInfo.keys().forEach { deviceInfo.put(it, updatedDeviceInfo.get(it)) }
                payload.put("device_info", deviceInfo)
                branchSearch.networkClient.addDiagnostics(payload, dateProvider)
                // Posted to Main. With a null callback the payload is still filled, but nothing is
                // notified.
                BranchScopes.appScope.launch(Dispatchers.Main) {
                    callback?.onPayloadReady(payload)
                }
            }
        }

        /**
         * Add a failure to the payload that will show up in analytics.
         *
         * @param source The code sub-system name for where the error occured.
         * @param message Descriptive info about the error
         */
        @JvmStatic
        fun addFailure(
            payload: JSONObject,
            source: String,
            message: String,
            extras: Map<String, String> = emptyMap()
        ) {
            // Any JSONException is swallowed, so recording a failure never throws into the caller.
            try {
                val failure = JSONObject().apply {
                    put("source", source)
                    put("message", message)
                    put("timestamp", System.currentTimeMillis())
                    if (extras.isNotEmpty()) {
                        put("extras", JSONObject(extras))
                    }
                }
                // Reuses an existing failures array or starts a new one, so repeated calls append
                // in call order; two calls yield a two-element array.
                val failures = payload.optJSONArray("failures") ?: JSONArray()
                payload.put("failures", failures.put(failure))
            } catch (ignored: JSONException) {
            }
        }

        /**
         * Stats for available file space on the device.
         */
        fun fileDiagnosticsJson(branchSearch: BranchSearchCore): String {
            val output = JSONObject()
            // Measures the data partition. Busy space is derived: 64 GB total and 10 GB available
            // give 54 GB busy.
            val fs = StatFs(Environment.getDataDirectory().path)
            output.put("total_bytes", fs.totalBytes)
            output.put("available_bytes", fs.availableBytes)
            output.put("busy_bytes", fs.totalBytes - fs.availableBytes)
            // The directory list is stored as a JSON string, not as a nested array.
            output.put("branch_directories", branchDirectoriesJson(branchSearch))
            return output.toString()
        }

        /**
         * Sums file lengths recursively. When listFiles returns null, as for a non-directory or an
         * unreadable path, the size counts as 0.
         */
        private fun directorySize(dir: File): Long {
            var size: Long = 0
            dir.listFiles()?.forEach {
                size += if (it.isFile) it.length() else directorySize(it)
            }
            return size
        }

        /**
         * Sizes of directories in the Branch directory on internal memory.
         */
        fun branchDirectoriesJson(branchSearch: BranchSearchCore): String {
            val directories = JSONArray()
            val contextDelegate = AppContextHelper(branchSearch.context)
            // LinkedHashMap keeps insertion order, so entries follow enum order, with FILES
            // subdirectories in listing order.
            val sizes = LinkedHashMap<String, Long>()
            for (type in BranchDirectoryType.values()) {
                // Under FILES, each subdirectory gets its own entry named after the folder, and
                // loose files directly in FILES are not counted. Every other type gets one entry
                // named after the enum constant.
                if (type == BranchDirectoryType.FILES) {
                    val files = contextDelegate.getBranchDirectory(type).listFiles()
                    files?.forEach {
                        if (it.isDirectory) {
                            sizes[it.name] = directorySize(it)
                        }
                    }
                } else {
                    sizes[type.name] = directorySize(contextDelegate.getBranchDirectory(type))
                }
            }
            for (entry in sizes) {
                // The share of the sum over all entries: sizes 30 and 70 give 30.0 and 70.0. When
                // every size is zero the result is NaN. The format uses the default locale, so the
                // decimal mark may be a comma.
                val percent = entry.value * 100.0 / sizes.values.sum()
                directories.put(
                    JSONObject().apply {
                        put("directory", entry.key)
                        put("size", entry.value)
                        put("percentage", String.format("%.1f", percent))
                    }.toString()
                )
            }
            return directories.toString()
        }

        /**
         * Sends a single custom event to track the
         * files diagnostics (size, available and busy bytes).
         */
        @JvmStatic
        fun trackFilesDiagnostics(branchSearch: BranchSearchCore) {
            // Any exception from StatFs, file listing or JSON building is logged rather than
            // thrown.
            try {
                val filesJson = fileDiagnosticsJson(branchSearch)
                branchSearch.recordEvent(
                    AnalyticsEvent.newCustomEvent().set("files_diagnostics", filesJson)
                )
            } catch (e: Exception) {
                branchSearch.logError("KAnalyticsUtil.trackFilesDiagnostics", e)
            }
        }

        @JvmStatic
        fun addConfigAndDeviceInfo(branchSearch: BranchSearchCore, payload: JSONObject) {
            val sessionInfo = JSONObject()
            val configInfo = JSONObject()
            // Writes session info under device_info and config under config_info, replacing
            // whatever those keys held.
            branchSearch.sessionState.addSessionInfo(sessionInfo)
            val branchConfig = branchSearch.branchConfig
            branchConfig.addDeviceInfo(
                configInfo, AppContextHelper(branchSearch.context), branchSearch.getSessionStatus()
            )
            payload.put("config_info", configInfo)
            payload.put("device_info", sessionInfo)
        }

        private fun addCrashReportFields(
            payload: JSONObject,
            report: CrashHelper.PersistedCrash
        ) {
            // Crash metadata goes into string extras, while the stack trace becomes the failure
            // message.
            val extras = HashMap<String, String>().apply {
                put("timestamp", report.timestamp.toString())
                put("sdk_version", report.sdkVersion)
                put("process_name", report.processName)
                put("thread_name", report.threadName)
            }
            addFailure(payload, "BranchCrashReport", report.stackTrace, extras)
        }
    }
}
