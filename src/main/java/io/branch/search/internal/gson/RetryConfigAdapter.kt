/*
 * Maps a RetryConfig to and from JSON as an enabled flag plus an optional retry_policies array.
 * Each array element goes through the Gson context, so whatever adapter the context holds for
 * RetryPolicy does the per-element work in both directions.
 */
package io.branch.search.internal.gson

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import io.branch.search.internal.RetryConfig
import io.branch.search.internal.RetryPolicy
import java.lang.reflect.Type

internal class RetryConfigAdapter : JsonConverter<Any> {

    override fun getTargetClass(): Class<RetryConfig> = RetryConfig::class.java

    /**
     * enabled is required and throws when absent. A retry_policies key that is missing or JSON
     * null gives a null list, not an empty one.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): RetryConfig {
        val r = json.asJsonObject
        val enabled = r["enabled"].asBoolean
        val retryPolicies = when {
            r.has("retry_policies") && !r["retry_policies"].isJsonNull -> r["retry_policies"].asJsonArray.map { context.deserialize<RetryPolicy>(it, RetryPolicy::class.java) }
            else -> null
        }
        return RetryConfig(enabled, retryPolicies)
    }

    /**
     * Leaves out retry_policies when the list is null, which matches the null that deserialize
     * returns for a missing key.
     */
    fun toJson(src: RetryConfig, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        val r = src
        return JsonObject().apply {
            add("enabled", JsonPrimitive(r.enabled))
            r.retryPolicies?.let {
                add("retry_policies", JsonArray().apply { it.forEach { p -> add(context.serialize(p)) } })
            }
        }
    }

    override fun serialize(src: Any, type: Type, context: JsonSerializationContext): JsonElement = toJson(src as RetryConfig, type, context)
}
