/*
 * Gives the workflow engine its view of the device: URL query editing, active network transports
 * and metering, the current user's serial number, link validation, and SSML text matching and
 * scoring, which forward to FuzzyUtils. Network answers come from the ConnectivityMonitor, and
 * link checks come from LinkingParser plus the IntentHandler.
 */
package io.branch.search.internal.workflow

import android.content.Context
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.UserManager
import app.search3.FuzzyUtils
import io.branch.search.internal.IntentHandler
import io.branch.search.internal.LinkingParser
import io.branch.search.internal.canOpen
import io.branch.search.internal.network.ConnectivityMonitor
import io.branch.search.internal.workflow.action.SsmlWorkflowAction
import search.result.SearchEnvironment

internal class SearchWorkflowEnvironment(
    private val context: Context,
    private val intentHandler: IntentHandler,
    private val connectivityMonitor: ConnectivityMonitor
) : SearchEnvironment {
    override fun appendToUri(url: String, key: String, value: Any?, override: Boolean): String {
        val uri = Uri.parse(url)
        val builder = uri.buildUpon()
        // When the key is absent it is appended. When it is present and override is false, the URL
        // is rebuilt with no changes. A null value is written as the text "null".
        if (uri.queryParameterNames.contains(key)) {
            if (override) {
                // With override, the other parameters are re-added and the key goes last. For
                // example, a=1&b=2 with key a, value 3 gives b=2&a=3. A repeated other key keeps
                // only its first value, since getQueryParameter returns one.
                builder.clearQuery()
                for (existingKey in uri.queryParameterNames) {
                    if (existingKey != key) {
                        builder.appendQueryParameter(existingKey, uri.getQueryParameter(existingKey))
                    }
                }
                builder.appendQueryParameter(key, value.toString())
            }
        } else {
            builder.appendQueryParameter(key, value.toString())
        }
        return builder.toString()
    }

    /**
     * Transports other than the four named map to null and are dropped, so the list can be shorter
     * than activeTransports, or empty.
     */
    override fun connectedNetworkTypes(): List<String> {
        return connectivityMonitor.activeTransports
            .map { transport ->
                when (transport) {
                    NetworkCapabilities.TRANSPORT_CELLULAR -> "cellular"
                    NetworkCapabilities.TRANSPORT_BLUETOOTH -> "bluetooth"
                    NetworkCapabilities.TRANSPORT_ETHERNET -> "ethernet"
                    NetworkCapabilities.TRANSPORT_WIFI -> "wifi"
                    else -> null
                }
            }
            .filter { it != null }
            .filterIsInstance<String>()
    }

    override fun currentUserId(): Long {
        // Returns the serial number UserManager assigns to the calling process's user, not the
        // user handle's id.
        return context.getSystemService(UserManager::class.java).getSerialNumberForUser(android.os.Process.myUserHandle())
    }

    override fun isConnected(): Boolean {
        return connectivityMonitor.isNetworkAvailable()
    }

    override fun isNetworkMetered(): Boolean {
        return connectivityMonitor.isMetered()
    }

    /**
     * Returns true if any parsed rule can be opened on the device, and false when parsing yields
     * no rules. The query plays no part in the rules.
     */
    override fun validateLinking(linking: String, query: String?): Boolean {
        return LinkingParser
            .parseString(linking)
            .any { it.canOpen(context, intentHandler) }
    }

    // SSML helpers -------------------------------------------------------------------------------

    override fun ssml_isAvailable(): Boolean = SsmlWorkflowAction.isAvailable()
    override fun ssml_isInitialChar(label: String, index: Int): Boolean =
        FuzzyUtils.isWordStart(index, label)
    /**
     * Takes the same arguments as ssml_matchMultiPrefix; only the FuzzyUtils routine differs:
     * window matching here, fuzzy matching there.
     */
    override fun ssml_matchLeftAnchorSubstr(
        normalizedQuery: String,
        displayLabel: String,
        plainLabel: String,
        out_typoIdx: IntArray,
        out_matchIdx: IntArray,
    ): Boolean {
        return FuzzyUtils.findWindowMatch(normalizedQuery, displayLabel, plainLabel, out_typoIdx, out_matchIdx)
    }
    override fun ssml_matchMultiPrefix(
        normalizedQuery: String,
        displayLabel: String,
        plainLabel: String,
        out_typoIdx: IntArray,
        out_matchIdx: IntArray,
    ): Boolean {
        return FuzzyUtils.findFuzzyMatch(normalizedQuery, displayLabel, plainLabel, out_typoIdx, out_matchIdx)
    }
    override fun ssml_normalizeString(string: String): String = FuzzyUtils.normalizeForSearch(string)
    override fun ssml_prepareUserQuery(query: String): Array<String> = FuzzyUtils.buildQueryVariants(query)
    override fun ssml_scoreMatch(displayLabel: String, matchIndices: IntArray, queryLen: Int): Double {
        return FuzzyUtils.scoreMatch(displayLabel, matchIndices, queryLen)
    }
    override fun ssml_scoreUsageTimes(times: Collection<*>, nowMs: Long): Double {
        // Each element is cast to Long, so any element that isn't a non-null Long makes the cast
        // throw.
        return FuzzyUtils.frecencyScore(times.map { it as Long }.toLongArray(), nowMs)
    }
}
