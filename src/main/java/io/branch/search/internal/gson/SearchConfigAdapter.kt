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
 * Converts RemoteConfiguration to and from JSON. toJson and deserialize must use the same key
 * names, or a stored config will read back as defaults.
 */
internal class SearchConfigAdapter : JsonConverter {

    override val targetClass: Class<RemoteConfiguration> = RemoteConfiguration::class.java

    /**
     * Writes every field. Nested objects, maps and lists go through the context, so any adapter
     * registered for their type is applied.
     */
    fun toJson(src: RemoteConfiguration, typeOfSrc: Type, context: JsonSerializationContext): JsonElement = src.let { r ->
        JsonObject().apply {
            add("enc_key", JsonPrimitive(r.encKey))
            add("enc_key_id", JsonPrimitive(r.encKeyId))
            add("network_data_retention_window", JsonPrimitive(r.networkDataRetentionWindow))
            add("analytics_records_limit", JsonPrimitive(r.analyticsRecordsLimit))
            add("fallback_latency_threshold", JsonPrimitive(r.fallbackLatencyThreshold))
            add("fallback_latency_threshold_zero_state", JsonPrimitive(r.fallbackLatencyThresholdZeroState))
            add("fallback_outside_to_sesame", JsonPrimitive(r.fallbackOutsideToSesame))
            add("fallback_outside_threshold_multiplier", JsonPrimitive(r.fallbackOutsideThresholdMultiplier))
            add("fallback_outside_results_cap", JsonPrimitive(r.fallbackOutsideResultsCap))
            // Left out when null, so on read the key is absent and deserialize falls back to the
            // default's value.
            r.remoteLatencyThreshold?.let { add("remote_latency_threshold", JsonPrimitive(it)) }
            add("ads_zero_state_threshold", JsonPrimitive(r.adsZeroStateThreshold))
            add("content_provider_timeout", JsonPrimitive(r.contentProviderTimeout))
            add("ping_job_cap", JsonPrimitive(r.pingJobCap))
            add("sdk_device_id", JsonPrimitive(r.sdkDeviceId))
            add("identity_cookies", context.serialize(r.identityCookies))
            add("network_capping_rules", context.serialize(r.networkCappingRules))
            add("app_usage_event_types", context.serialize(r.appUsageEventTypes))
            add("sqlite_max_cache_size", JsonPrimitive(r.sqliteMaxCacheSize))
            add("payload_upload_max_count", JsonPrimitive(r.payloadUploadMaxCount))
            add("analytics_multi_val_restore_max_size", JsonPrimitive(r.analyticsMultiValRestoreMaxSize))
            add("observable_request_trigger_conf", context.serialize(r.observableRequestTriggerConf))
            add("enable_clusters", JsonPrimitive(r.enableClusters))
            add("analytics_shrink_result_list", JsonPrimitive(r.analyticsShrinkResultList))
            add("analytics_ignore_empty_values", JsonPrimitive(r.analyticsIgnoreEmptyValues))
            add("group_data_ttl", JsonPrimitive(r.groupDataTtl))
            add("offline_session_limit", JsonPrimitive(r.offlineSessionLimit))
            add("branch_job_ard_min_sec", JsonPrimitive(r.branchJobArdMinSec))
            add("branch_job_ard_max_sec", JsonPrimitive(r.branchJobArdMaxSec))
            add("payload_upload_max_bytes", JsonPrimitive(r.payloadUploadMaxBytes))
            add("max_payloads_to_store_on_disk", JsonPrimitive(r.maxPayloadsToStoreOnDisk))
            add("enable_crash_reporting", JsonPrimitive(r.enableCrashReporting))
            add("enable_crash_filtering", JsonPrimitive(r.enableCrashFiltering))
            add("enable_crash_suppress", JsonPrimitive(r.enableCrashSuppress))
            add("crash_filtering_regex", JsonPrimitive(r.crashFilteringRegex))
            add("crash_loop_handler_enabled", JsonPrimitive(r.crashLoopHandlerEnabled))
            add("crash_loop_hindsight", JsonPrimitive(r.crashLoopHindsight))
            add("crash_loop_detection_cap", JsonPrimitive(r.crashLoopDetectionCap))
            add("search_skeleton", context.serialize(r.searchSkeleton))
            add("zero_state_skeleton", context.serialize(r.zeroStateSkeleton))
            add("app_store_skeleton", context.serialize(r.appStoreSkeleton))
            add("app_store_query_param_bindings", context.serialize(r.appStoreQueryParamBindings))
            add("app_store_use_api", JsonPrimitive(r.appStoreUseApi))
            add("error_ping_param_rule", context.serialize(r.errorPingParamRule))
            add("scheduled_queries_timeout", JsonPrimitive(r.scheduledQueriesTimeout))
            add("cache_config", context.serialize(r.cacheConfig))
            add("retry_config", context.serialize(r.retryConfig))
            // Left out when null, like remote_latency_threshold, so a null position round-trips as
            // the default.
            r.maxUrlImpressionTrackingPos?.let { add("max_url_impression_tracking_pos", JsonPrimitive(r.maxUrlImpressionTrackingPos)) }
            add("all_features", context.serialize(r.allFeatures))
            add("max_zs_suggested_apps", context.serialize(r.maxZsSuggestedApps))
            add("max_zs_suggested_links", context.serialize(r.maxZsSuggestedLinks))
            add("sentry_logging_enabled", JsonPrimitive(r.sentryLoggingEnabled))
            // deserialize reads this key with asString, so LogLevel must serialize to a JSON
            // string or the level reverts to ERROR or fails to parse.
            add("sentry_logging_level", context.serialize(r.sentryLoggingLevel))

        }
    }


    /**
     * Every key is optional. When getMemberOrNull yields nothing, the value comes from a fresh
     * RemoteConfiguration(). The two sentry keys instead fall back to true and LogLevel.ERROR. A
     * key that is present but holds the wrong JSON type throws from its asInt, asBoolean or
     * similar call.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): RemoteConfiguration = RemoteConfiguration().let { d ->
        fun <T> JsonArray.parseList(c: Class<T>) = map { context.deserialize(it, c) as T }
        // A non-object root throws ClassCastException here instead of producing defaults.
        json as JsonObject
        // Arguments are positional and must follow the constructor's parameter order. A new field
        // must be inserted at the same index, and two adjacent fields of the same type can be
        // swapped without any compile error.
        RemoteConfiguration(
            json.getMemberOrNull("enc_key")?.asString ?: d.encKey,
            json.getMemberOrNull("enc_key_id")?.asString ?: d.encKeyId,
            json.getMemberOrNull("network_data_retention_window")?.asInt ?: d.networkDataRetentionWindow,
            json.getMemberOrNull("analytics_records_limit")?.asInt ?: d.analyticsRecordsLimit,
            json.getMemberOrNull("fallback_latency_threshold")?.asInt ?: d.fallbackLatencyThreshold,
            json.getMemberOrNull("fallback_latency_threshold_zero_state")?.asInt ?: d.fallbackLatencyThresholdZeroState,
            json.getMemberOrNull("fallback_outside_to_sesame")?.asBoolean ?: d.fallbackOutsideToSesame,
            json.getMemberOrNull("fallback_outside_threshold_multiplier")?.asFloat ?: d.fallbackOutsideThresholdMultiplier,
            json.getMemberOrNull("fallback_outside_results_cap")?.asInt ?: d.fallbackOutsideResultsCap,
            json.getMemberOrNull("remote_latency_threshold")?.asInt ?: d.remoteLatencyThreshold,
            json.getMemberOrNull("ads_zero_state_threshold")?.asInt ?: d.adsZeroStateThreshold,
            json.getMemberOrNull("content_provider_timeout")?.asInt ?: d.contentProviderTimeout,
            json.getMemberOrNull("ping_job_cap")?.asInt ?: d.pingJobCap,
            json.getMemberOrNull("sdk_device_id")?.asString ?: d.sdkDeviceId,
            json.getMemberOrNull("identity_cookies")?.let { context.deserialize<Map<String, String>>(it, HashMap::class.java) } ?: d.identityCookies,
            json.getMemberOrNull("network_capping_rules")?.let { it.asJsonArray.parseList(NetworkUsageCappingRule::class.java) } ?: d.networkCappingRules,
            json.getMemberOrNull("app_usage_event_types")?.let { it.asJsonArray.parseList(Integer.TYPE) } ?: d.appUsageEventTypes,
            json.getMemberOrNull("sqlite_max_cache_size")?.asInt ?: d.sqliteMaxCacheSize,
            json.getMemberOrNull("payload_upload_max_count")?.asInt ?: d.payloadUploadMaxCount,
            json.getMemberOrNull("analytics_multi_val_restore_max_size")?.asInt ?: d.analyticsMultiValRestoreMaxSize,
            json.getMemberOrNull("observable_request_trigger_conf")?.let { ob ->
                ob.asJsonObject.entrySet().associateTo(HashMap<String, HashMap<String, Int>>()) { entry ->
                    entry.key to entry.value.asJsonObject.entrySet().associateTo(HashMap<String, Int>()) { it.key to it.value.asInt }
                }
            } ?: d.observableRequestTriggerConf,
            json.getMemberOrNull("enable_clusters")?.asBoolean ?: d.enableClusters,
            json.getMemberOrNull("analytics_shrink_result_list")?.asBoolean ?: d.analyticsShrinkResultList,
            json.getMemberOrNull("analytics_ignore_empty_values")?.asBoolean ?: d.analyticsIgnoreEmptyValues,
            json.getMemberOrNull("group_data_ttl")?.asInt ?: d.groupDataTtl,
            json.getMemberOrNull("offline_session_limit")?.asLong ?: d.offlineSessionLimit,
            json.getMemberOrNull("branch_job_ard_min_sec")?.asInt ?: d.branchJobArdMinSec,
            json.getMemberOrNull("branch_job_ard_max_sec")?.asInt ?: d.branchJobArdMaxSec,
            json.getMemberOrNull("payload_upload_max_bytes")?.asLong ?: d.payloadUploadMaxBytes,
            json.getMemberOrNull("max_payloads_to_store_on_disk")?.asInt ?: d.maxPayloadsToStoreOnDisk,
            json.getMemberOrNull("enable_crash_reporting")?.asBoolean ?: d.enableCrashReporting,
            json.getMemberOrNull("enable_crash_filtering")?.asBoolean ?: d.enableCrashFiltering,
            json.getMemberOrNull("enable_crash_suppress")?.asBoolean ?: d.enableCrashSuppress,
            json.getMemberOrNull("crash_filtering_regex")?.asString ?: d.crashFilteringRegex,
            json.getMemberOrNull("crash_loop_handler_enabled")?.asBoolean ?: d.crashLoopHandlerEnabled,
            json.getMemberOrNull("crash_loop_hindsight")?.asLong ?: d.crashLoopHindsight,
            json.getMemberOrNull("crash_loop_detection_cap")?.asInt ?: d.crashLoopDetectionCap,
            json.getMemberOrNull("search_skeleton")?.let { context.deserialize(it, SkeletonLayout::class.java) } ?: d.searchSkeleton,
            json.getMemberOrNull("zero_state_skeleton")?.let { context.deserialize(it, SkeletonLayout::class.java) } ?: d.zeroStateSkeleton,
            json.getMemberOrNull("app_store_skeleton")?.let { context.deserialize(it, SkeletonLayout::class.java) } ?: d.appStoreSkeleton,
            json.getMemberOrNull("app_store_query_param_bindings")?.let { context.deserialize<Map<String, String>>(it, HashMap::class.java) } ?: d.appStoreQueryParamBindings,
            json.getMemberOrNull("app_store_use_api")?.asBoolean ?: d.appStoreUseApi,
            json.getMemberOrNull("error_ping_param_rule")?.let { it.asJsonArray.parseList(String::class.java) } ?: d.errorPingParamRule,
            json.getMemberOrNull("scheduled_queries_timeout")?.asLong ?: d.scheduledQueriesTimeout,
            json.getMemberOrNull("cache_config")?.let { context.deserialize(it, CacheRemoteConfig::class.java) } ?: d.cacheConfig,
            json.getMemberOrNull("retry_config")?.let { context.deserialize(it, RetryConfig::class.java) } ?: d.retryConfig,
            json.getMemberOrNull("max_url_impression_tracking_pos")?.asInt ?: d.maxUrlImpressionTrackingPos,
            json.getMemberOrNull("all_features")?.let { context.deserialize(it, AllFeatures::class.java) } ?: d.allFeatures,
            json.getMemberOrNull("max_zs_suggested_apps")?.asInt ?: d.maxZsSuggestedApps,
            json.getMemberOrNull("max_zs_suggested_links")?.asInt ?: d.maxZsSuggestedLinks,
            json.getMemberOrNull("sentry_logging_enabled")?.asBoolean ?: true,
            json.getMemberOrNull("sentry_logging_level")?.asString?.let { LogLevelParser.parse(it) } ?: LogLevel.ERROR
        )
    }

    /**
     * Gson calls this with the registered target type. Any other src throws ClassCastException.
     */
    override fun serialize(src: Any, type: Type, context: JsonSerializationContext): JsonElement = toJson(src as RemoteConfiguration, type, context)
}
