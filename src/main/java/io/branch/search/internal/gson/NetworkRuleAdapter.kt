/*
 * Converts a NetworkUsageCappingRule to and from a Gson JSON object keyed days, byte_limit,
 * channels and connection_types. serialize casts its input and forwards to toJson, and deserialize
 * rebuilds the rule from the same four keys.
 */
package io.branch.search.internal.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import io.branch.search.internal.NetworkUsageCappingRule
import java.lang.reflect.Type

internal class NetworkRuleAdapter : JsonConverter<Any> {

    override fun getTargetClass(): Class<NetworkUsageCappingRule> = NetworkUsageCappingRule::class.java

    /**
     * Always writes days and byte_limit; channels and connection_types are written only when
     * non-null, so deserialize reads an omitted one back as null.
     */
    fun toJson(src: NetworkUsageCappingRule, typeOfSrc: Type, context: JsonSerializationContext): JsonElement = src.let { r ->
        JsonObject().apply {
            add("days", JsonPrimitive(src.days))
            add("byte_limit", JsonPrimitive(src.byteLimit))
            r.channelsRaw?.let { add("channels", JsonPrimitive(it)) }
            r.connectionTypesRaw?.let { add("connection_types", JsonPrimitive(it)) }
        }
    }

    /**
     * days and byte_limit are required: JsonObject.get returns null for an absent key, so calling
     * asInt or asLong on it throws.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): NetworkUsageCappingRule = json.asJsonObject.let { r ->
        NetworkUsageCappingRule(
            r["days"].asInt,
            r["byte_limit"].asLong,
            r.getMemberOrNull("channels")?.asString,
            r.getMemberOrNull("connection_types")?.asString
        )
    }

    override fun serialize(src: Any, type: Type, context: JsonSerializationContext): JsonElement = toJson(src as NetworkUsageCappingRule, type, context)
}
