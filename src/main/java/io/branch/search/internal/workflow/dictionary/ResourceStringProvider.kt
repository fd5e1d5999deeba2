/*
 * Turns a fixed set of string keys into the library's Android string resources, formatted with the
 * caller's parameters; any other key gives null.
 */
package io.branch.search.internal.workflow.dictionary

import android.content.Context
import strings.StringProvider

/**
 * [ResourceStringProvider], resolves keys from the library's string resources.
 */
internal class ResourceStringProvider(val context: Context) : StringProvider {
    override fun getString(key: String, vararg params: Any): String? {
        val resourceId = when (key) {
            "app_store" -> R.string.app_store
            "related_apps" -> R.string.related_apps
            "search_more" -> R.string.search_more
            else -> null
        }
        // An unknown key returns null without touching resources; params fill the format arguments
        // of the chosen resource.
        return resourceId?.let { context.resources.getString(it, *params) }
    }
}
