/*
 * Converts the two ImageKey variants to and from JSON tagged by a "type" field. getElements gives
 * each subclass its own serializer, which writes the tag plus that variant's fields. deserialize
 * reads the tag back to choose which variant to build, and the resolver is nested through the Gson
 * context in both directions.
 */
package io.branch.search.internal.gson

import com.google.gson.JsonParseException
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import io.branch.search.internal.ui.ImageKey
import io.branch.search.internal.ui.LinkEntityResolver
import java.lang.reflect.Type

internal class UiActionAdapter: JsonListDeserializer<ImageKey> {
    override fun getTargetClass() = ImageKey::class.java

    /**
     * The function references are adapted to JsonSerializer, so each companion function must keep
     * the (src, type, context) signature.
     */
    override fun getElements(): List<Pair<Class<out ImageKey>, JsonSerializer<out ImageKey>>> = listOf(
        ImageKey.ResolverKey::class.java to JsonSerializer<ImageKey.ResolverKey>(::serializeStatic),
        ImageKey.IndexedResolverKey::class.java to JsonSerializer<ImageKey.IndexedResolverKey>(::serializeDingBasedOnOrganic)
    )

    /**
     * A missing "type" member yields null and, like any unknown tag, ends in JsonParseException.
     */
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): ImageKey = json.asJsonObject.let { model ->
        when (val type = model.getMemberOrNull("type")?.asString) {
            "Static" -> {
                val resolver = context.deserialize<LinkEntityResolver>(model.get("resolver"), LinkEntityResolver::class.java)
                ImageKey.ResolverKey(resolver)
            }
            "DingBasedOnOrganic" -> {
                // toRank is required here; if it is absent, get returns null and the asInt call
                // throws.
                val toRank = model.get("toRank").asInt
                val resolver = context.deserialize<LinkEntityResolver>(model.get("resolver"), LinkEntityResolver::class.java)
                ImageKey.IndexedResolverKey(toRank, resolver)
            }
            else -> throw JsonParseException("Unknow ${targetClass.simpleName} type $type")
        }
    }

    companion object {
        @Suppress("UNUSED_PARAMETER")
        fun serializeStatic(src: ImageKey.ResolverKey, type: Type, context: JsonSerializationContext): JsonElement = JsonObject().apply {
            add("type", JsonPrimitive("Static"))
            add("resolver", context.serialize(src.resolver))
        }

        @Suppress("UNUSED_PARAMETER")
        fun serializeDingBasedOnOrganic(src: ImageKey.IndexedResolverKey, type: Type, context: JsonSerializationContext): JsonElement = JsonObject().apply {
            add("type", JsonPrimitive("DingBasedOnOrganic"))
            // The index is written under the key toRank, which is the key deserialize reads back
            // into IndexedResolverKey.
            add("toRank", JsonPrimitive(src.index))
            add("resolver", context.serialize(src.resolver))
        }
    }
}
