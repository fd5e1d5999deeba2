/*
 * Builds the shared Gson instance for this package and supplies the helpers that wire adapters
 * into it. Single converters go through registerAdapter. Adapters for tagged hierarchies go
 * through registerAdapters, which also registers the per-subclass serializers they list.
 * getMemberOrNull lets the adapters treat absent and JSON-null members alike.
 */
package io.branch.search.internal.gson

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject

/**
 * IDENTITY uses field names unchanged as JSON keys for any type read or written by Gson's default
 * handling.
 */
internal val gson = GsonBuilder().apply {
    setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
}.registerAdapter(
    NetworkRuleAdapter()
).registerAdapter(
    HealthPolicyAdapter()
).registerAdapter(
    RetryConfigAdapter()
).registerAdapters(
    RuleAdapter()
).registerAdapters(
    TextElementAdapter()
).registerAdapters(
    ImageResolverAdapter()
).registerAdapters(
    UiActionAdapter()
).registerAdapters(
    DefaultScreenAdapter()
).registerAdapters(
    ContainerAdapter()
).registerAdapter(
    ConfigJsonAdapter()
).registerAdapter(
    SearchConfigAdapter()
).registerAdapter(
    SettingsAdapter()
).create()

/**
 * Registers a single Adapter.
 */
internal fun GsonBuilder.registerAdapter(
    adapter: JsonConverter<*>
): GsonBuilder {
    registerTypeAdapter(adapter.targetClass, adapter)
    return this
}

/**
 * Registers an Adapter together with its List of element serializers.
 */
internal fun GsonBuilder.registerAdapters(
    adapter: JsonListDeserializer<*>
): GsonBuilder {
    registerTypeAdapter(adapter.targetClass, adapter)
    // Each pair binds one concrete subclass to its serializer, because registerTypeAdapter applies
    // only to the exact class given.
    adapter.elements.forEach {
        registerTypeAdapter(it.first, it.second)
    }
    return this
}

/**
 * Returns the member [field], or null if it is missing or a JSON null.
 */
internal fun JsonObject.getMemberOrNull(field: String): JsonElement? {
    // Gson's get returns null for an absent member; that null passes the takeIf test, and a
    // JsonNull is turned into null too.
    return get(field).takeIf { it !is JsonNull }
}
