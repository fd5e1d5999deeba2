package app.settings

import android.content.Intent
import android.net.Uri
import org.json.JSONObject

/**
 * A settings item's Intent, built back from the JSON that IntentJsonConverter stored: its action,
 * package or component, data uri, flags and extras (as text).
 */
class SettingsIntentBuilder(val json: String?) {
    fun build(): Intent {
        val stored = JSONObject(json!!)
        val intent = Intent(stored.optString("action", null))
        val pkg = stored.optString("package", null)
        val cls = stored.optString("class", null)
        if (pkg != null && cls != null) intent.setClassName(pkg, cls) else intent.`package` = pkg
        stored.optString("data", null)?.let { intent.data = Uri.parse(it) }
        intent.flags = stored.optInt("flags")
        val extras = stored.optJSONObject("extras")
        extras?.keys()?.forEach { intent.putExtra(it, extras.getString(it)) }
        return intent
    }
}
