package io.branch.search.internal.rawsqlite

import io.branch.search.internal.util.toMap
import org.json.JSONObject

/**
 * A composite binder that takes in a list instances, query binding resolvers,
 * to resolve repeated bindings in a query,
 * using the original binder instance for resolving default single-valued bindings.
 */
class CompositeBinder(
    private val default: BindingResolver,
    private val repeatedBinding: List<BindingResolver>
) : BindingResolver() {
    companion object {
        /**
         * Creates a new CompositeBinder from a list of binding maps.
         */
        fun fromMaps(
            default: BindingResolver,
            api: List<Map<String, Any?>>
        ): BindingResolver {
            return CompositeBinder(
                default,
                api.map {
                    // Each map becomes its own binder that falls back to the shared default for
                    // names the map does not hold.
                    JsonFallbackBinding(
                        it,
                        default
                    )
                }
            )
        }

        /**
         * Creates a new CompositeBinder from a list of JSON objects.
         */
        @JvmStatic
        fun fromJson(
            default: BindingResolver,
            api: List<JSONObject>
        ): BindingResolver {
            return fromMaps(
                default,
                api.map { it.toMap() }
            )
        }
    }

    /**
     * Single-valued placeholders always come from the default binder, never from the per-map
     * binders.
     */
    override fun resolveBinding(name: String): String? {
        return default.resolveBinding(name)
    }

    override fun resolveRepeatedBinding(rawBindings: String): List<Any>? {
        // One resolved binding list per map, in list order. With no maps, null is returned instead
        // of an empty list.
        val list = repeatedBinding.map { it.resolveBindings(rawBindings) }
        return if (list.isEmpty()) null else list
    }
}
