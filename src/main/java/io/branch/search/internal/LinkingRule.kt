package io.branch.search.internal

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.os.Process
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONObject

/**
 * One way of opening a result, read from the "linking" JSON that the store and the server give
 * (an array of objects told apart by "@type"). A group holds further rules, tried in order.
 */
sealed class LinkingRule : Parcelable {

    /** The intent this rule starts, or null when it starts none by itself (groups, shortcuts). */
    open fun toIntent(): Intent? = null

    /** "app": the package's launcher activity, or the given activity. */
    @Parcelize
    data class App(val packageName: String, val activity: String?, val user: Long) : LinkingRule() {
        override fun toIntent(): Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).apply {
            if (activity.isNullOrEmpty()) `package` = packageName else component = ComponentName(packageName, activity)
        }
    }

    /** "shortcut": a launcher shortcut, started through LauncherApps. */
    @Parcelize
    data class Shortcut(val id: String, val packageName: String?, val user: Long, val isDynamic: Boolean) : LinkingRule()

    /** "uri_intent": an intent written as a URI. */
    @Parcelize
    data class UriIntent(val uri: String) : LinkingRule() {
        override fun toIntent(): Intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME)
    }

    /** "view_intent": a VIEW of the data, in the forced package if one is given. */
    @Parcelize
    data class ViewIntent(val data: String?, val forcePackage: String?) : LinkingRule() {
        override fun toIntent(): Intent {
            val intent = Intent(Intent.ACTION_VIEW)
            if (!data.isNullOrBlank()) intent.data = Uri.parse(data)
            if (!forcePackage.isNullOrBlank()) intent.`package` = forcePackage
            return intent
        }
    }

    /** "group": its handlers, tried in order. */
    @Parcelize
    data class Group(val handlers: List<LinkingRule>) : LinkingRule()

    companion object {
        @JvmStatic
        fun from(json: JSONObject): LinkingRule = when (val type = json.getString("@type")) {
            "app" -> App(json.getString("package"), json.optString("activity").ifEmpty { null }, json.optLong("user"))
            "shortcut" -> Shortcut(json.getString("id"), json.optString("package").ifEmpty { null },
                json.optLong("user"), json.optBoolean("isDynamic"))
            "uri_intent" -> UriIntent(json.getString("uri"))
            "view_intent" -> ViewIntent(json.optString("data"), json.optString("forcePackage"))
            "group" -> Group(LinkingParser.parseArray(json.getJSONArray("handlers")) ?: emptyList())
            else -> throw org.json.JSONException("Unknown linking type: $type")
        }
    }
}

/** The rules of a linking array; rules that fail to parse are skipped (see [LinkingParser]). */
internal fun JSONArray.parseLinkingRules(): List<LinkingRule>? = LinkingParser.parseArray(this)

/**
 * Whether what the rule opens is on the device: its app, the shortcut's app ([pkg] when the rule
 * names none), an activity for its intent; a group when one of its rules is.
 */
internal fun LinkingRule.canOpen(context: Context, intentHandler: IntentHandler, pkg: String? = null): Boolean =
    when (this) {
        is LinkingRule.App -> intentHandler.isPackageVisible(context, packageName, Process.myUserHandle())
        is LinkingRule.Shortcut -> (packageName ?: pkg)?.let { AppInfo.validates(context, it) } ?: false
        is LinkingRule.Group -> handlers.any { it.canOpen(context, intentHandler, pkg) }
        else -> toIntent()?.let { context.packageManager.queryIntentActivities(it, 0).isNotEmpty() } ?: false
    }
