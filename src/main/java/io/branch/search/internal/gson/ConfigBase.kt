package io.branch.search.internal.gson

/**
 * A configuration that writes itself as JSON, either as its own class or through the adapter of
 * this base type.
 */
interface ConfigBase {
    fun toJson(useSubclass: Boolean): String
}
