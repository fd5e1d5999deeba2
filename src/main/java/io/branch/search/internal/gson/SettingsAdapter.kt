/*
 * Converts CacheRemoteConfig to and from a JSON object with the keys max_default_keep_alive and
 * automatic_clear_cache, so serialized output reads back to the same values.
 */
package io.branch.search.internal.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import io.branch.search.internal.CacheRemoteConfig
import java.lang.reflect.Type

internal class SettingsAdapter : JsonConverter<CacheRemoteConfig> {
    override fun getTargetClass() = CacheRemoteConfig::class.java

    override fun serialize(
        src: CacheRemoteConfig,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement = JsonObject().apply {
        add("max_default_keep_alive", JsonPrimitive(src.maxDefaultKeepAlive))
        add("automatic_clear_cache", JsonPrimitive(src.automaticClearCache))
    }

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ) = json.asJsonObject.run {
        // A missing key falls back to 600000 for keep-alive and false for clearing; json that is
        // not an object makes asJsonObject throw before either key is read.
        CacheRemoteConfig(
            getMemberOrNull("max_default_keep_alive")?.asLong
                ?: 600000L,
            getMemberOrNull("automatic_clear_cache")?.asBoolean ?: false
        )
    }
}
