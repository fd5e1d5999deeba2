/*
 * Converts a RemoteConfiguration to and from a flat JSON object whose snake_case keys mostly match
 * the property names. Scalars are written as JsonPrimitive values. Nested values go through the
 * Gson context, so whichever adapters that context holds for them do the work; these include
 * skeletons, capping rules, cache and retry config, and feature flags. On reading, every key is
 * optional: a freshly built default RemoteConfiguration supplies the value for each absent key, so
 * a partial payload still yields a complete configuration.
 */
package io.branch.search.internal.gson

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import io.branch.search.internal.CacheRemoteConfig
import io.branch.search.internal.NetworkUsageCappingRule
import io.branch.search.internal.RemoteConfiguration
import io.branch.search.internal.RetryConfig
import io.branch.search.internal.control.AllFeatures
import io.branch.search.internal.ui.SkeletonLayout
import logging.LogLevel
import logging.LogLevelParser
import java.lang.reflect.Type

/**
 * Has no fields, so a single instance can serve any number of conversions.
 */
internal class SearchConfigAdapter : JsonConverter<Any> {

    /**
     * Reports RemoteConfiguration as the type whose values serialize and deserialize handle.
     */
    override fun getTargetClass(): Class<RemoteConfiguration> = RemoteConfiguration::class.java

    /**
     * Writes every field except remote_latency_threshold and max_url_impression_tracking_pos,
     * which are omitted when null; deserialize then takes the default instance's value for them.
     * Each key here must stay identical to the key read in deserialize, or that value is silently
     * replaced by its default on a round trip.
     */
    fun toJson(src: RemoteConfiguration, typeOfSrc: Type, context: JsonSerializationContext): JsonElement = src.let { r ->
        JsonObject().apply {
            add("enc_key", JsonPrimitive(r.enc_key))
            add("enc_key_id", JsonPrimitive(r.enc_key_id))
            add("network_data_retention_window", JsonPrimitive(r.network_data_retention_window))
            add("analytics_records_limit", JsonPrimitive(r.analytics_records_limit))
            add("fallback_latency_threshold", JsonPrimitive(r.fallback_latency_threshold))
            add("fallback_latency_threshold_zero_state", JsonPrimitive(r.fallback_latency_threshold_zero_state))
            add("fallback_outside_to_sesame", JsonPrimitive(r.fallback_outside_to_sesame))
            add("fallback_outside_threshold_multiplier", JsonPrimitive(r.fallback_outside_threshold_multiplier))
            add("fallback_outside_results_cap", JsonPrimitive(r.fallback_outside_results_cap))
            // Nullable, so the key is left out rather than written as a null primitive.
            r.remote_latency_threshold?.let { add("remote_latency_threshold", JsonPrimitive(it)) }
            add("ads_zero_state_threshold", JsonPrimitive(r.ads_zero_state_threshold))
            add("content_provider_timeout", JsonPrimitive(r.content_provider_timeout))
            add("ping_job_cap", JsonPrimitive(r.ping_job_cap))
            add("sdk_device_id", JsonPrimitive(r.sdk_device_id))
            // Maps and lists go through context.serialize, which walks their elements.
            // network_capping_rules elements reach the context's adapter for
            // NetworkUsageCappingRule. identity_cookies and app_store_query_param_bindings are
            // read back with context.deserialize into the raw HashMap class.
            add("identity_cookies", context.serialize(r.identity_cookies))
            add("network_capping_rules", context.serialize(r.network_capping_rules))
            add("app_usage_event_types", context.serialize(r.app_usage_event_types))
            add("sqlite_max_cache_size", JsonPrimitive(r.sqlite_max_cache_size))
            add("payload_upload_max_count", JsonPrimitive(r.payload_upload_max_count))
            add("analytics_multi_val_restore_max_size", JsonPrimitive(r.analytics_multi_val_restore_max_size))
            // A map of maps. deserialize rebuilds it by hand, calling asInt on every inner value.
            // For example, {a: {b: 3}} becomes a -> {b=3}; an inner value that is not an object,
            // or a leaf that cannot convert to Int, throws.
            add("observable_request_trigger_conf", context.serialize(r.observable_request_trigger_conf))
            add("enable_clusters", JsonPrimitive(r.enable_clusters))
            add("analytics_shrink_result_list", JsonPrimitive(r.analytics_shrink_result_list))
            add("analytics_ignore_empty_values", JsonPrimitive(r.analytics_ignore_empty_values))
            add("group_data_ttl", JsonPrimitive(r.group_data_ttl))
            add("offline_session_limit", JsonPrimitive(r.offline_session_limit))
            add("branch_job_ard_min_sec", JsonPrimitive(r.branch_job_ard_min_sec))
            add("branch_job_ard_max_sec", JsonPrimitive(r.branch_job_ard_max_sec))
            add("payload_upload_max_bytes", JsonPrimitive(r.payload_upload_max_bytes))
            add("max_payloads_to_store_on_disk", JsonPrimitive(r.max_payloads_to_store_on_disk))
            add("enable_crash_reporting", JsonPrimitive(r.enable_crash_reporting))
            add("enable_crash_filtering", JsonPrimitive(r.enable_crash_filtering))
            add("enable_crash_suppress", JsonPrimitive(r.enable_crash_suppress))
            add("crash_filtering_regex", JsonPrimitive(r.crash_filtering_regex))
            add("crash_loop_handler_enabled", JsonPrimitive(r.crash_loop_handler_enabled))
            add("crash_loop_hindsight", JsonPrimitive(r.crash_loop_hindsight))
            add("crash_loop_detection_cap", JsonPrimitive(r.crash_loop_detection_cap))
            // Each skeleton is written through the context and read back with context.deserialize
            // as a SkeletonLayout.
            add("search_skeleton", context.serialize(r.search_skeleton))
            add("zero_state_skeleton", context.serialize(r.zero_state_skeleton))
            add("app_store_skeleton", context.serialize(r.app_store_skeleton))
            add("app_store_query_param_bindings", context.serialize(r.app_store_query_param_bindings))
            add("app_store_use_api", JsonPrimitive(r.app_store_use_api))
            add("error_ping_param_rule", context.serialize(r.error_ping_param_rule))
            add("scheduled_queries_timeout", JsonPrimitive(r.scheduled_queries_timeout))
            // The property is cacheConfig but the key is cache_config; retry_config and
            // all_features pair with retryConfig and allFeatures the same way.
            add("cache_config", context.serialize(r.cacheConfig))
            add("retry_config", context.serialize(r.retryConfig))
            r.max_url_impression_tracking_pos?.let { add("max_url_impression_tracking_pos", JsonPrimitive(r.max_url_impression_tracking_pos)) }
            add("all_features", context.serialize(r.allFeatures))
            // Written through the context but read back with asInt, so the serialized form has to
            // be a plain number.
            add("max_zs_suggested_apps", context.serialize(r.max_zs_suggested_apps))
            add("max_zs_suggested_links", context.serialize(r.max_zs_suggested_links))
            // Written as a boolean. When the key is missing on reading, the result is true, not
            // the default instance's value.
            add("sentry_logging_enabled", JsonPrimitive(r.sentry_logging_enabled))
            // Written through the context, but deserialize reads it with asString and passes it to
            // LogLevelParser.parse. The written form must therefore be a string that parser
            // accepts; a missing key yields LogLevel.ERROR.
            add("sentry_logging_level", context.serialize(r.sentry_logging_level))

        }
    }


    /**
     * Builds a default RemoteConfiguration d, then takes each field from the JSON when
     * getMemberOrNull yields a value and from d otherwise. The local parseList deserializes each
     * array element to the given class through an unchecked cast. For example,
     * app_usage_event_types [1, 7] becomes a list holding 1 and 7.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): RemoteConfiguration = RemoteConfiguration().let { d ->
        fun <T> JsonArray.parseList(c: Class<T>) = map { context.deserialize(it, c) as T }
        // Casts json to JsonObject and smart-casts it for the calls below; any other element kind,
        // such as an array, throws ClassCastException here.
        json as JsonObject
        // The arguments are positional, so their order must match the RemoteConfiguration
        // constructor exactly, and a new field's line goes at the same position. A present value
        // that cannot convert, such as an object where asInt is called, throws instead of falling
        // back to the default.
        RemoteConfiguration(
            json.getMemberOrNull("enc_key")?.asString ?: d.enc_key,
            json.getMemberOrNull("enc_key_id")?.asString ?: d.enc_key_id,
            json.getMemberOrNull("network_data_retention_window")?.asInt ?: d.network_data_retention_window,
            json.getMemberOrNull("analytics_records_limit")?.asInt ?: d.analytics_records_limit,
            json.getMemberOrNull("fallback_latency_threshold")?.asInt ?: d.fallback_latency_threshold,
            json.getMemberOrNull("fallback_latency_threshold_zero_state")?.asInt ?: d.fallback_latency_threshold_zero_state,
            json.getMemberOrNull("fallback_outside_to_sesame")?.asBoolean ?: d.fallback_outside_to_sesame,
            json.getMemberOrNull("fallback_outside_threshold_multiplier")?.asFloat ?: d.fallback_outside_threshold_multiplier,
            json.getMemberOrNull("fallback_outside_results_cap")?.asInt ?: d.fallback_outside_results_cap,
            json.getMemberOrNull("remote_latency_threshold")?.asInt ?: d.remote_latency_threshold,
            json.getMemberOrNull("ads_zero_state_threshold")?.asInt ?: d.ads_zero_state_threshold,
            json.getMemberOrNull("content_provider_timeout")?.asInt ?: d.content_provider_timeout,
            json.getMemberOrNull("ping_job_cap")?.asInt ?: d.ping_job_cap,
            json.getMemberOrNull("sdk_device_id")?.asString ?: d.sdk_device_id,
            json.getMemberOrNull("identity_cookies")?.let { context.deserialize<MutableMap<String, String>>(it, HashMap::class.java) } ?: d.identity_cookies,
            json.getMemberOrNull("network_capping_rules")?.let { it.asJsonArray.parseList(NetworkUsageCappingRule::class.java) } ?: d.network_capping_rules,
            json.getMemberOrNull("app_usage_event_types")?.let { it.asJsonArray.parseList(Integer.TYPE) } ?: d.app_usage_event_types,
            json.getMemberOrNull("sqlite_max_cache_size")?.asInt ?: d.sqlite_max_cache_size,
            json.getMemberOrNull("payload_upload_max_count")?.asInt ?: d.payload_upload_max_count,
            json.getMemberOrNull("analytics_multi_val_restore_max_size")?.asInt ?: d.analytics_multi_val_restore_max_size,
            json.getMemberOrNull("observable_request_trigger_conf")?.let { ob ->
                ob.asJsonObject.entrySet().associateTo(HashMap<String, HashMap<String, Int>>()) { entry ->
                    entry.key to entry.value.asJsonObject.entrySet().associateTo(HashMap<String, Int>()) { it.key to it.value.asInt }
                }
            } ?: d.observable_request_trigger_conf,
            json.getMemberOrNull("enable_clusters")?.asBoolean ?: d.enable_clusters,
            json.getMemberOrNull("analytics_shrink_result_list")?.asBoolean ?: d.analytics_shrink_result_list,
            json.getMemberOrNull("analytics_ignore_empty_values")?.asBoolean ?: d.analytics_ignore_empty_values,
            json.getMemberOrNull("group_data_ttl")?.asInt ?: d.group_data_ttl,
            json.getMemberOrNull("offline_session_limit")?.asLong ?: d.offline_session_limit,
            json.getMemberOrNull("branch_job_ard_min_sec")?.asInt ?: d.branch_job_ard_min_sec,
            json.getMemberOrNull("branch_job_ard_max_sec")?.asInt ?: d.branch_job_ard_max_sec,
            json.getMemberOrNull("payload_upload_max_bytes")?.asLong ?: d.payload_upload_max_bytes,
            json.getMemberOrNull("max_payloads_to_store_on_disk")?.asInt ?: d.max_payloads_to_store_on_disk,
            json.getMemberOrNull("enable_crash_reporting")?.asBoolean ?: d.enable_crash_reporting,
            json.getMemberOrNull("enable_crash_filtering")?.asBoolean ?: d.enable_crash_filtering,
            json.getMemberOrNull("enable_crash_suppress")?.asBoolean ?: d.enable_crash_suppress,
            json.getMemberOrNull("crash_filtering_regex")?.asString ?: d.crash_filtering_regex,
            json.getMemberOrNull("crash_loop_handler_enabled")?.asBoolean ?: d.crash_loop_handler_enabled,
            json.getMemberOrNull("crash_loop_hindsight")?.asLong ?: d.crash_loop_hindsight,
            json.getMemberOrNull("crash_loop_detection_cap")?.asInt ?: d.crash_loop_detection_cap,
            json.getMemberOrNull("search_skeleton")?.let { context.deserialize(it, SkeletonLayout::class.java) } ?: d.search_skeleton,
            json.getMemberOrNull("zero_state_skeleton")?.let { context.deserialize(it, SkeletonLayout::class.java) } ?: d.zero_state_skeleton,
            json.getMemberOrNull("app_store_skeleton")?.let { context.deserialize(it, SkeletonLayout::class.java) } ?: d.app_store_skeleton,
            json.getMemberOrNull("app_store_query_param_bindings")?.let { context.deserialize<Map<String, String>>(it, HashMap::class.java) } ?: d.app_store_query_param_bindings,
            json.getMemberOrNull("app_store_use_api")?.asBoolean ?: d.app_store_use_api,
            json.getMemberOrNull("error_ping_param_rule")?.let { it.asJsonArray.parseList(String::class.java) } ?: d.error_ping_param_rule,
            json.getMemberOrNull("scheduled_queries_timeout")?.asLong ?: d.scheduled_queries_timeout,
            json.getMemberOrNull("cache_config")?.let { context.deserialize(it, CacheRemoteConfig::class.java) } ?: d.cacheConfig,
            json.getMemberOrNull("retry_config")?.let { context.deserialize(it, RetryConfig::class.java) } ?: d.retryConfig,
            json.getMemberOrNull("max_url_impression_tracking_pos")?.asInt ?: d.max_url_impression_tracking_pos,
            json.getMemberOrNull("all_features")?.let { context.deserialize(it, AllFeatures::class.java) } ?: d.allFeatures,
            json.getMemberOrNull("max_zs_suggested_apps")?.asInt ?: d.max_zs_suggested_apps,
            json.getMemberOrNull("max_zs_suggested_links")?.asInt ?: d.max_zs_suggested_links,
            json.getMemberOrNull("sentry_logging_enabled")?.asBoolean ?: true,
            json.getMemberOrNull("sentry_logging_level")?.asString?.let { LogLevelParser.parse(it) } ?: LogLevel.ERROR
        )
    }

    /**
     * Casts src before delegating, so passing anything other than a RemoteConfiguration throws
     * ClassCastException.
     */
    override fun serialize(src: Any, type: Type, context: JsonSerializationContext): JsonElement = toJson(src as RemoteConfiguration, type, context)
}
