/*
 * Converts a remote configuration to and from Gson JSON trees, writing it as a sparse diff against
 * a default RemoteConfiguration. serialize hands the object to serializeConfig, which compares
 * each field with a default instance held by the adapter. It adds a snake_case key only when the
 * value differs, using JsonPrimitive for scalars and the Gson context for collections and nested
 * objects. deserialize goes the other way: it reads each known key from the JSON object, takes the
 * value from a freshly built default wherever the key yields nothing, and passes all values
 * positionally to the RemoteConfiguration constructor. Each key string in serializeConfig has to
 * match the one deserialize reads, or that field does not survive a round trip.
 */
package io.branch.search.internal.gson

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
 * [ConfigBase] Json adapter.
 * Only the known keys are read, and only values that differ from the defaults are written.
 */
internal class ConfigJsonAdapter : JsonConverter<Any> {

    /**
     * Reports ConfigBase as the type this converter handles, although serializeConfig and
     * deserialize both work on RemoteConfiguration.
     */
    override fun getTargetClass() = ConfigBase::class.java

    /**
     * Reference values for the diff in serializeConfig; it is built once per adapter and only
     * read, and a field equal to its value here is left out of the JSON.
     */
    private val defaultConfig = RemoteConfiguration()

    /**
     * The cast here accepts any ConfigBase, and the cast inside serializeConfig then narrows to
     * RemoteConfiguration, so any other ConfigBase subtype fails with ClassCastException.
     */
    override fun serialize(src: Any, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        serializeConfig(src as ConfigBase, typeOfSrc, context)

    fun serializeConfig(srcNoDefault: ConfigBase, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        // Every comparison below uses Kotlin !=, which calls equals, so lists and maps compare by
        // content and other types use whatever equals they define. For example, if ping_job_cap is
        // 5 and the default is something else, the output holds "ping_job_cap": 5, while an
        // instance equal to the defaults in every field yields an empty object {}.
        val src: RemoteConfiguration = srcNoDefault as RemoteConfiguration
        return JsonObject().apply {
            // Scalars are wrapped in JsonPrimitive, while fields holding collections or nested
            // config objects go through context.serialize so the registered Gson adapters handle
            // them.
            if (src.enc_key != defaultConfig.enc_key) add("enc_key", JsonPrimitive(src.enc_key))
            if (src.enc_key_id != defaultConfig.enc_key_id) add("enc_key_id", JsonPrimitive(src.enc_key_id))
            if (src.network_data_retention_window != defaultConfig.network_data_retention_window) {
                add("network_data_retention_window", JsonPrimitive(src.network_data_retention_window))
            }
            if (src.analytics_records_limit != defaultConfig.analytics_records_limit) {
                add("analytics_records_limit", JsonPrimitive(src.analytics_records_limit))
            }
            if (src.fallback_latency_threshold != defaultConfig.fallback_latency_threshold) {
                add("fallback_latency_threshold", JsonPrimitive(src.fallback_latency_threshold))
            }
            if (src.fallback_latency_threshold_zero_state != defaultConfig.fallback_latency_threshold_zero_state) {
                add("fallback_latency_threshold_zero_state", JsonPrimitive(src.fallback_latency_threshold_zero_state))
            }
            if (src.fallback_outside_to_sesame != defaultConfig.fallback_outside_to_sesame) {
                add("fallback_outside_to_sesame", JsonPrimitive(src.fallback_outside_to_sesame))
            }
            if (src.fallback_outside_threshold_multiplier != defaultConfig.fallback_outside_threshold_multiplier) {
                add("fallback_outside_threshold_multiplier", JsonPrimitive(src.fallback_outside_threshold_multiplier))
            }
            if (src.fallback_outside_results_cap != defaultConfig.fallback_outside_results_cap) {
                add("fallback_outside_results_cap", JsonPrimitive(src.fallback_outside_results_cap))
            }
            // JsonPrimitive rejects a null number, so a null threshold is never written; on read
            // the absent key falls back to the default value.
            if (src.remote_latency_threshold != null && src.remote_latency_threshold != defaultConfig.remote_latency_threshold) {
                add("remote_latency_threshold", JsonPrimitive(src.remote_latency_threshold))
            }
            if (src.ads_zero_state_threshold != defaultConfig.ads_zero_state_threshold) {
                add("ads_zero_state_threshold", JsonPrimitive(src.ads_zero_state_threshold))
            }
            if (src.content_provider_timeout != defaultConfig.content_provider_timeout) {
                add("content_provider_timeout", JsonPrimitive(src.content_provider_timeout))
            }
            if (src.ping_job_cap != defaultConfig.ping_job_cap) {
                add("ping_job_cap", JsonPrimitive(src.ping_job_cap))
            }
            if (src.sdk_device_id != defaultConfig.sdk_device_id) {
                add("sdk_device_id", JsonPrimitive(src.sdk_device_id))
            }
            if (src.identity_cookies != defaultConfig.identity_cookies) {
                // Written with context.serialize; deserialize reads this key back as a HashMap
                // from String to String.
                add("identity_cookies", context.serialize(src.identity_cookies))
            }
            if (src.network_capping_rules != defaultConfig.network_capping_rules) {
                add("network_capping_rules", context.serialize(src.network_capping_rules))
            }
            if (src.app_usage_event_types != defaultConfig.app_usage_event_types) {
                add("app_usage_event_types", context.serialize(src.app_usage_event_types))
            }
            if (src.sqlite_max_cache_size != defaultConfig.sqlite_max_cache_size) {
                add("sqlite_max_cache_size", JsonPrimitive(src.sqlite_max_cache_size))
            }
            if (src.payload_upload_max_count != defaultConfig.payload_upload_max_count) {
                add("payload_upload_max_count", JsonPrimitive(src.payload_upload_max_count))
            }
            if (src.group_data_ttl != defaultConfig.group_data_ttl) {
                add("group_data_ttl", JsonPrimitive(src.group_data_ttl))
            }
            if (src.analytics_multi_val_restore_max_size != defaultConfig.analytics_multi_val_restore_max_size) {
                add("analytics_multi_val_restore_max_size", JsonPrimitive(src.analytics_multi_val_restore_max_size))
            }
            // Written as a whole map, but deserialize rebuilds it by hand as a map of maps with
            // Int values, so the shape written here has to stay exactly two levels deep.
            if (src.observable_request_trigger_conf != defaultConfig.observable_request_trigger_conf) {
                add("observable_request_trigger_conf", context.serialize(src.observable_request_trigger_conf))
            }
            if (src.enable_clusters != defaultConfig.enable_clusters) add("enable_clusters", JsonPrimitive(src.enable_clusters))
            if (src.analytics_shrink_result_list != defaultConfig.analytics_shrink_result_list) {
                add("analytics_shrink_result_list", JsonPrimitive(src.analytics_shrink_result_list))
            }
            if (src.analytics_ignore_empty_values != defaultConfig.analytics_ignore_empty_values) {
                add("analytics_ignore_empty_values", JsonPrimitive(src.analytics_ignore_empty_values))
            }
            if (src.offline_session_limit != defaultConfig.offline_session_limit) {
                add("offline_session_limit", JsonPrimitive(src.offline_session_limit))
            }
            if (src.branch_job_ard_min_sec != defaultConfig.branch_job_ard_min_sec) {
                add("branch_job_ard_min_sec", JsonPrimitive(src.branch_job_ard_min_sec))
            }
            if (src.branch_job_ard_max_sec != defaultConfig.branch_job_ard_max_sec) {
                add("branch_job_ard_max_sec", JsonPrimitive(src.branch_job_ard_max_sec))
            }
            if (src.payload_upload_max_bytes != defaultConfig.payload_upload_max_bytes) {
                add("payload_upload_max_bytes", JsonPrimitive(src.payload_upload_max_bytes))
            }
            if (src.max_payloads_to_store_on_disk != defaultConfig.max_payloads_to_store_on_disk) {
                add("max_payloads_to_store_on_disk", JsonPrimitive(src.max_payloads_to_store_on_disk))
            }
            if (src.enable_crash_reporting != defaultConfig.enable_crash_reporting) {
                add("enable_crash_reporting", JsonPrimitive(src.enable_crash_reporting))
            }
            if (src.enable_crash_filtering != defaultConfig.enable_crash_filtering) {
                add("enable_crash_filtering", JsonPrimitive(src.enable_crash_filtering))
            }
            if (src.enable_crash_suppress != defaultConfig.enable_crash_suppress) {
                add("enable_crash_suppress", JsonPrimitive(src.enable_crash_suppress))
            }
            if (src.crash_filtering_regex != defaultConfig.crash_filtering_regex) {
                add("crash_filtering_regex", JsonPrimitive(src.crash_filtering_regex))
            }
            if (src.crash_loop_handler_enabled != defaultConfig.crash_loop_handler_enabled) {
                add("crash_loop_handler_enabled", JsonPrimitive(src.crash_loop_handler_enabled))
            }
            if (src.crash_loop_hindsight != defaultConfig.crash_loop_hindsight) {
                add("crash_loop_hindsight", JsonPrimitive(src.crash_loop_hindsight))
            }
            if (src.crash_loop_detection_cap != defaultConfig.crash_loop_detection_cap) {
                add("crash_loop_detection_cap", JsonPrimitive(src.crash_loop_detection_cap))
            }
            // All three skeleton layouts are written through the context and read back as
            // SkeletonLayout in deserialize.
            if (src.search_skeleton != defaultConfig.search_skeleton) {
                add("search_skeleton", context.serialize(src.search_skeleton))
            }
            if (src.zero_state_skeleton != defaultConfig.zero_state_skeleton) {
                add("zero_state_skeleton", context.serialize(src.zero_state_skeleton))
            }
            if (src.app_store_skeleton != defaultConfig.app_store_skeleton) {
                add("app_store_skeleton", context.serialize(src.app_store_skeleton))
            }
            if (src.app_store_query_param_bindings != defaultConfig.app_store_query_param_bindings) {
                add("app_store_query_param_bindings", context.serialize(src.app_store_query_param_bindings))
            }
            if (src.app_store_use_api != defaultConfig.app_store_use_api) {
                add("app_store_use_api", JsonPrimitive(src.app_store_use_api))
            }
            if (src.error_ping_param_rule != defaultConfig.error_ping_param_rule) {
                add("error_ping_param_rule", context.serialize(src.error_ping_param_rule))
            }
            if (src.scheduled_queries_timeout != defaultConfig.scheduled_queries_timeout) {
                add("scheduled_queries_timeout", JsonPrimitive(src.scheduled_queries_timeout))
            }
            // Same null guard as remote_latency_threshold: a null position is omitted and reads
            // back as the default.
            if (src.max_url_impression_tracking_pos != null && src.max_url_impression_tracking_pos != defaultConfig.max_url_impression_tracking_pos) {
                add("max_url_impression_tracking_pos", JsonPrimitive(src.max_url_impression_tracking_pos))
            }
            // The JSON key is cache_config while the property is cacheConfig; deserialize reads
            // the same key, and the same pairing of names holds for retry_config and all_features
            // below.
            if (src.cacheConfig != defaultConfig.cacheConfig) {
                add("cache_config", context.serialize(src.cacheConfig))
            }
            if (src.retryConfig != defaultConfig.retryConfig) {
                add("retry_config", context.serialize(src.retryConfig))
            }
            if (src.allFeatures != defaultConfig.allFeatures) {
                add("all_features", context.serialize(src.allFeatures))
            }
            // These two counts go through context.serialize rather than JsonPrimitive, and
            // deserialize reads them back with asInt.
            if (src.max_zs_suggested_apps != defaultConfig.max_zs_suggested_apps) {
                add("max_zs_suggested_apps", context.serialize(src.max_zs_suggested_apps))
            }
            if (src.max_zs_suggested_links != defaultConfig.max_zs_suggested_links) {
                add("max_zs_suggested_links", context.serialize(src.max_zs_suggested_links))
            }
            // When this key is absent, deserialize falls back to the literal true rather than to
            // default.sentry_logging_enabled.
            if (src.sentry_logging_enabled != defaultConfig.sentry_logging_enabled) {
                add("sentry_logging_enabled", JsonPrimitive(src.sentry_logging_enabled))
            }
            // The LogLevel is written through the context, whereas deserialize reads this key as a
            // string and passes it to LogLevelParser.parse, falling back to LogLevel.ERROR when it
            // is absent. The serialized form therefore has to be a string that parser accepts.
            if (src.sentry_logging_level != defaultConfig.sentry_logging_level) {
                add("sentry_logging_level", context.serialize(src.sentry_logging_level))
            }
        }
    }

    /**
     * Casts the element to JsonObject, so a JSON array or primitive fails with ClassCastException,
     * and keys not named below are ignored. For each known key, when getMemberOrNull yields null
     * the elvis operator takes the value from default, a new RemoteConfiguration built on each
     * call. A present value of the wrong type is not caught: Gson's asInt, asBoolean and similar
     * accessors throw, so one bad field fails the whole call instead of falling back.
     */
    override fun deserialize(src: JsonElement, typeOfT: Type, context: JsonDeserializationContext): RemoteConfiguration {
        val json = src as JsonObject
        val default = RemoteConfiguration()
        // Arguments are positional, so their order must match the RemoteConfiguration
        // constructor's parameters. Many neighbours share a type (Int, Boolean, Long), and a swap
        // among them would compile and silently store values in the wrong fields. This order also
        // differs from the key order in serializeConfig, for example for group_data_ttl.
        return RemoteConfiguration(
            json.getMemberOrNull("enc_key")?.asString ?: default.enc_key,
            json.getMemberOrNull("enc_key_id")?.asString ?: default.enc_key_id,
            json.getMemberOrNull("network_data_retention_window")?.asInt ?: default.network_data_retention_window,
            json.getMemberOrNull("analytics_records_limit")?.asInt ?: default.analytics_records_limit,
            json.getMemberOrNull("fallback_latency_threshold")?.asInt ?: default.fallback_latency_threshold,
            json.getMemberOrNull("fallback_latency_threshold_zero_state")?.asInt ?: default.fallback_latency_threshold_zero_state,
            json.getMemberOrNull("fallback_outside_to_sesame")?.asBoolean ?: default.fallback_outside_to_sesame,
            json.getMemberOrNull("fallback_outside_threshold_multiplier")?.asFloat ?: default.fallback_outside_threshold_multiplier,
            json.getMemberOrNull("fallback_outside_results_cap")?.asInt ?: default.fallback_outside_results_cap,
            json.getMemberOrNull("remote_latency_threshold")?.asInt ?: default.remote_latency_threshold,
            json.getMemberOrNull("ads_zero_state_threshold")?.asInt ?: default.ads_zero_state_threshold,
            json.getMemberOrNull("content_provider_timeout")?.asInt ?: default.content_provider_timeout,
            json.getMemberOrNull("ping_job_cap")?.asInt ?: default.ping_job_cap,
            json.getMemberOrNull("sdk_device_id")?.asString ?: default.sdk_device_id,
            json.getMemberOrNull("identity_cookies")
                ?.let { context.deserialize<HashMap<String, String>>(it, HashMap::class.java) }
                ?: default.identity_cookies,
            json.getMemberOrNull("network_capping_rules")
                ?.let { deserializeList<NetworkUsageCappingRule>(context, it, NetworkUsageCappingRule::class.java) }
                ?: default.network_capping_rules,
            json.getMemberOrNull("app_usage_event_types")
                ?.let { deserializeList<Int>(context, it, Int::class.java) }
                ?: default.app_usage_event_types,
            json.getMemberOrNull("sqlite_max_cache_size")?.asInt ?: default.sqlite_max_cache_size,
            json.getMemberOrNull("payload_upload_max_count")?.asInt ?: default.payload_upload_max_count,
            json.getMemberOrNull("analytics_multi_val_restore_max_size")?.asInt ?: default.analytics_multi_val_restore_max_size,
            // Even on a "custom" key we have enforced structure.
            json.getMemberOrNull("observable_request_trigger_conf")
                ?.let { jsonObj ->
                    // Nested object: outer key -> (inner key -> int value).
                    HashMap<String, HashMap<String, Int>>().apply {
                        // Each outer value must itself be a JSON object, or asJsonObject throws.
                        // For example {"siteA": {"open": 2}} becomes a map from siteA to a map
                        // from open to 2, and an empty outer object yields an empty map rather
                        // than the default.
                        for ((siteName, confNo) in jsonObj.asJsonObject.entrySet()) {
                            put(
                                siteName,
                                HashMap<String, Int>().apply {
                                    // Every inner value goes through asInt, so a value that is not
                                    // numeric throws and aborts the whole deserialize call.
                                    for ((reqName, triggerNo) in confNo.asJsonObject.entrySet()) {
                                        put(reqName, triggerNo.asInt)
                                    }
                                }
                            )
                        }
                    }
                }
                ?: default.observable_request_trigger_conf,
            json.getMemberOrNull("enable_clusters")?.asBoolean ?: default.enable_clusters,
            json.getMemberOrNull("analytics_shrink_result_list")?.asBoolean ?: default.analytics_shrink_result_list,
            json.getMemberOrNull("analytics_ignore_empty_values")?.asBoolean ?: default.analytics_ignore_empty_values,
            json.getMemberOrNull("group_data_ttl")?.asInt ?: default.group_data_ttl,
            json.getMemberOrNull("offline_session_limit")?.asLong ?: default.offline_session_limit,
            json.getMemberOrNull("branch_job_ard_min_sec")?.asInt ?: default.branch_job_ard_min_sec,
            json.getMemberOrNull("branch_job_ard_max_sec")?.asInt ?: default.branch_job_ard_max_sec,
            json.getMemberOrNull("payload_upload_max_bytes")?.asLong ?: default.payload_upload_max_bytes,
            json.getMemberOrNull("max_payloads_to_store_on_disk")?.asInt ?: default.max_payloads_to_store_on_disk,
            json.getMemberOrNull("enable_crash_reporting")?.asBoolean ?: default.enable_crash_reporting,
            json.getMemberOrNull("enable_crash_filtering")?.asBoolean ?: default.enable_crash_filtering,
            json.getMemberOrNull("enable_crash_suppress")?.asBoolean ?: default.enable_crash_suppress,
            json.getMemberOrNull("crash_filtering_regex")?.asString ?: default.crash_filtering_regex,
            json.getMemberOrNull("crash_loop_handler_enabled")?.asBoolean ?: default.crash_loop_handler_enabled,
            json.getMemberOrNull("crash_loop_hindsight")?.asLong ?: default.crash_loop_hindsight,
            json.getMemberOrNull("crash_loop_detection_cap")?.asInt ?: default.crash_loop_detection_cap,
            json.getMemberOrNull("search_skeleton")?.let { context.deserialize<SkeletonLayout>(it, SkeletonLayout::class.java) } ?: default.search_skeleton,
            json.getMemberOrNull("zero_state_skeleton")?.let { context.deserialize<SkeletonLayout>(it, SkeletonLayout::class.java) } ?: default.zero_state_skeleton,
            json.getMemberOrNull("app_store_skeleton")?.let { context.deserialize<SkeletonLayout>(it, SkeletonLayout::class.java) } ?: default.app_store_skeleton,
            json.getMemberOrNull("app_store_query_param_bindings")?.let { context.deserialize<HashMap<String, String>>(it, HashMap::class.java) } ?: default.app_store_query_param_bindings,
            json.getMemberOrNull("app_store_use_api")?.asBoolean ?: default.app_store_use_api,
            json.getMemberOrNull("error_ping_param_rule")?.let { deserializeList<String>(context, it, String::class.java) } ?: default.error_ping_param_rule,
            json.getMemberOrNull("scheduled_queries_timeout")?.asLong ?: default.scheduled_queries_timeout,
            json.getMemberOrNull("cache_config")?.let { context.deserialize<CacheRemoteConfig>(it, CacheRemoteConfig::class.java) } ?: default.cacheConfig,
            json.getMemberOrNull("retry_config")?.let { context.deserialize<RetryConfig>(it, RetryConfig::class.java) } ?: default.retryConfig,
            json.getMemberOrNull("max_url_impression_tracking_pos")?.asInt ?: default.max_url_impression_tracking_pos,
            json.getMemberOrNull("all_features")?.let { context.deserialize<AllFeatures>(it, AllFeatures::class.java) } ?: default.allFeatures,
            json.getMemberOrNull("max_zs_suggested_apps")?.asInt ?: default.max_zs_suggested_apps,
            json.getMemberOrNull("max_zs_suggested_links")?.asInt ?: default.max_zs_suggested_links,
            json.getMemberOrNull("sentry_logging_enabled")?.asBoolean ?: true,
            json.getMemberOrNull("sentry_logging_level")?.asString?.let { LogLevelParser.parse(it) } ?: LogLevel.ERROR
        )
    }

    /**
     * Requires an array element, since asJsonArray throws otherwise, and deserializes each item
     * with the given class through the context, keeping input order. An empty JSON array gives an
     * empty list, which replaces the default rather than falling back to it.
     */
    fun <T> deserializeList(context: JsonDeserializationContext, el: JsonElement, clazz: Class<T>): List<T> =
        el.asJsonArray.map { context.deserialize<T>(it, clazz) }
}
