/*
 * Maps a key to the JSON object's string under it, or an empty string when the key is missing;
 * both modes read alike.
 */
package app.settings

import org.json.JSONObject

class JsonStringLookup(
    val json: JSONObject,
    private val extractionMode: Int
) : (String) -> String {

    override fun invoke(key: String): String {
        return when (extractionMode) {
            // Extract value from JSONObject by key
            0 -> json.optString(key, "")
            else -> json.optString(key, "")
        }
    }
}
