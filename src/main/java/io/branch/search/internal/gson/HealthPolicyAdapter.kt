package io.branch.search.internal.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import io.branch.search.internal.RetryPolicy
import java.lang.reflect.Type

/**
 * Maps a RetryPolicy to a flat JSON object and back: policy_type holds policyType, time_threshold
 * holds initialDelay and delay holds maxDelay. serialize writes exactly the keys that deserialize
 * reads.
 */
class HealthPolicyAdapter : JsonConverter<RetryPolicy> {
    override fun getTargetClass(): Class<*> = RetryPolicy::class.java

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): RetryPolicy {
        val json = json.asJsonObject
        // A missing key makes the object lookup return null, so the accessor call throws instead
        // of falling back to a default.
        val policyType = json["policy_type"].asString
        val initialDelay = json["time_threshold"].asLong
        val maxDelay = json["delay"].asLong
        return RetryPolicy(policyType, initialDelay, maxDelay)
    }

    override fun serialize(src: RetryPolicy, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        val result = JsonObject()
        result.add("policy_type", JsonPrimitive(src.policyType))
        result.add("time_threshold", JsonPrimitive(src.initialDelay))
        result.add("delay", JsonPrimitive(src.maxDelay))
        return result
    }
}
