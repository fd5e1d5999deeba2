package io.branch.search.internal

import io.branch.search.internal.analytics.AnalyticsLog
import org.json.JSONArray
import org.json.JSONException

internal object LinkingParser {
    /**
     * Parses a String representation of a JSONArray to List<Linking>
     *
     * @param string String representation of Linking
     * @return parsed Linking
     */
    @JvmStatic
    fun parseString(string: String?): List<LinkingRule> {
        // Null input gives an empty list, never null.
        if (string == null) {
            return listOf()
        }
        val json: JSONArray
        try {
            json = JSONArray(string)
        } catch (e: JSONException) {
            AnalyticsLog.log("LinkingParser.parseStringToLinking", e)
            return listOf()
        }
        return parseArray(json) ?: listOf()
    }

    /**
     * Parses a JSONArray representation of a Linking to List<Linking>
     *
     * @param jsonArray JSONArray representation of Linking
     * @return parsed Linking
     */
    @JvmStatic
    fun parseArray(jsonArray: JSONArray?): List<LinkingRule>? {
        // Null input gives null, unlike parseString.
        if (jsonArray == null) {
            return null
        }
        val linking: MutableList<LinkingRule> = ArrayList()
        // Non-object entries or rules that fail to parse are logged and skipped, so the result may
        // be shorter than the array.
        for (i in 0 until jsonArray.length()) {
            try {
                val json = jsonArray.getJSONObject(i)
                linking += LinkingRule.from(json)
            } catch (e: JSONException) {
                AnalyticsLog.log("LinkingParser.parseJsonArrayToLinking", e)
            }
        }
        return linking
    }
}
