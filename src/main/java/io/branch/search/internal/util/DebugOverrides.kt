package io.branch.search.internal.util

import android.content.Context
import io.branch.search.internal.logger.LogCategory
import io.branch.search.internal.logger.api.BranchLogger
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import org.json.JSONException
import org.json.JSONObject

/**
 * Utility class for loading debug override configurations from external files.
 *
 * This class reads a JSON file called `bnc_debug_override.json` from the app's
 * external files directory and returns its contents as a [JSONObject].
 */
internal object DebugOverrides {

    private const val DEBUG_OVERRIDE_FILE = "bnc_debug_override.json"

    /**
     * optBoolean gives false when this key is absent, and a missing or unparsable file also gives
     * false.
     */
    private const val LOG_TO_FILE_KEY = "log_to_file"

    /**
     * Reads the content of a JSON file from the app's external directory.
     *
     * @param context The application context used to access storage.
     * @param jsonFileName The name of the JSON file to read.
     * @return A [JSONObject] containing the parsed content if successful, or null if
     *         reading or parsing fails.
     */
    fun readJsonFile(context: Context, jsonFileName: String): JSONObject? {
        // An empty name would resolve to the external files directory itself, so it is rejected
        // before any read.
        if (jsonFileName.isEmpty()) return null

        val fileContent = readFileText(context, jsonFileName)

        // readFileText returns an empty string for a missing, unreadable or blank file, so all
        // three skip parsing and give null.
        if (fileContent.isEmpty()) return null

        return try {
            // Only JSON syntax errors are caught here, since read failures were already turned
            // into an empty string.
            JSONObject(fileContent)
        } catch (e: JSONException) {
            BranchLogger.logWarn(
                LogCategory.InternalDebug,
                "reading external json $jsonFileName failed",
                e,
            )
            null
        }
    }

    /**
     * Reads the content of a file located in the app's external files directory.
     *
     * @param context The application context used to access storage.
     * @param fileName The name of the file to read.
     * @return A String containing the file content, or an empty string if
     *         reading fails.
     */
    fun readFileText(context: Context, fileName: String): String {
        // getExternalFilesDir can return null when storage is unavailable, and File then treats
        // the name as a path relative to the working directory.
        val file = File(context.getExternalFilesDir(null), fileName)

        val stringBuilder = StringBuilder()

        try {
            // Lines are appended without separators, so line breaks are lost; JSON treats them as
            // whitespace, so parsing is unaffected.
            BufferedReader(InputStreamReader(FileInputStream(file))).use { bufferedReader ->
                var line: String? = bufferedReader.readLine()

                while (line != null) {
                    stringBuilder.append(line)
                    line = bufferedReader.readLine()
                }
            }

            BranchLogger.logInfo(
                LogCategory.InternalDebug,
                "read external file $fileName success content:$stringBuilder",
            )
        } catch (e: IOException) {
            // A missing file lands here too, because FileNotFoundException is an IOException; any
            // lines read before a failure are still returned.
            BranchLogger.logWarn(
                LogCategory.InternalDebug,
                "cannot read external file $fileName",
                e,
            )
        }

        return stringBuilder.toString()
    }

    /**
     * Loads the debug override configuration from the DEBUG_OVERRIDE_FILE JSON file.
     *
     * @param context The application context used to access storage.
     * @return A [JSONObject] containing the debug override configuration, or null
     *         if the file cannot be read or parsed.
     */
    @JvmStatic
    fun loadDebugOverride(context: Context): JSONObject? = readJsonFile(context, DEBUG_OVERRIDE_FILE)

    /**
     * Checks whether logging to file is enabled in the debug override configuration.
     *
     * @param context The application context used to access storage.
     * @return true if the override file sets the log to file flag, false otherwise.
     */
    fun isLogToFileEnabled(context: Context): Boolean = loadDebugOverride(context)
        ?.optBoolean(LOG_TO_FILE_KEY) ?: false
}
