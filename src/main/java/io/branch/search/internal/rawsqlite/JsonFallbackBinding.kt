/*
 * Resolves a binding name from a JSON map first, and falls back to another resolver when the key
 * is absent or maps to null.
 */
package io.branch.search.internal.rawsqlite

import io.branch.search.internal.analytics.AnalyticsLog

internal class JsonFallbackBinding(
    val json: Map<String, Any?>,
    val fallback: BindingResolver
) : BindingResolver() {

    override fun resolveBinding(name: String): String {
        return try {
            // For json {"limit": 5}, the name "limit" resolves to "5".
            json[name]?.toString() ?: fallback.resolveBinding(name)
        } catch (e: IllegalStateException) {
            AnalyticsLog.log("JoinBinding", "Safety net.... for now.", e)
            ""
        }
    }
}
