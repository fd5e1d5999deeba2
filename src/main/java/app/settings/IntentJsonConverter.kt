package app.settings

import android.content.Intent
import org.json.JSONObject

/**
 * A settings item's intent as JSON: its action, target package and class, data uri, flags and
 * extras (each extra as its text); absent parts are left out.
 */
class IntentJsonConverter(val intent: Intent) {
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.putOpt("action", intent.action)
        json.putOpt("package", intent.component?.packageName ?: intent.`package`)
        json.putOpt("class", intent.component?.className)
        json.putOpt("data", intent.dataString)
        json.put("flags", intent.flags)
        intent.extras?.let { extras ->
            val extrasJson = JSONObject()
            for (key in extras.keySet()) {
                extrasJson.put(key, extras.get(key)?.toString())
            }
            json.put("extras", extrasJson)
        }
        return json
    }
}
