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
internal class ConfigJsonAdapter : JsonConverter {

    override val targetClass = ConfigBase::class.java

    /**
     * Built once per adapter and compared field by field with Kotlin equality, so list and map
     * fields are compared by content, not by identity.
     */
    private val defaultConfig = RemoteConfiguration()

    override fun serialize(src: Any, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        serializeConfig(src as ConfigBase, typeOfSrc, context)

    fun serializeConfig(srcNoDefault: ConfigBase, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        // The cast throws ClassCastException for any ConfigBase that is not a RemoteConfiguration.
        val src: RemoteConfiguration = srcNoDefault as RemoteConfiguration
        return JsonObject().apply {
            if (src.encKey != defaultConfig.encKey) add("enc_key", JsonPrimitive(src.encKey))
            if (src.encKeyId != defaultConfig.encKeyId) add("enc_key_id", JsonPrimitive(src.encKeyId))
            if (src.networkDataRetentionWindow != defaultConfig.networkDataRetentionWindow) {
                add("network_data_retention_window", JsonPrimitive(src.networkDataRetentionWindow))
            }
            if (src.analyticsRecordsLimit != defaultConfig.analyticsRecordsLimit) {
                add("analytics_records_limit", JsonPrimitive(src.analyticsRecordsLimit))
            }
            if (src.fallbackLatencyThreshold != defaultConfig.fallbackLatencyThreshold) {
                add("fallback_latency_threshold", JsonPrimitive(src.fallbackLatencyThreshold))
            }
            if (src.fallbackLatencyThresholdZeroState != defaultConfig.fallbackLatencyThresholdZeroState) {
                add("fallback_latency_threshold_zero_state", JsonPrimitive(src.fallbackLatencyThresholdZeroState))
            }
            if (src.fallbackOutsideToSesame != defaultConfig.fallbackOutsideToSesame) {
                add("fallback_outside_to_sesame", JsonPrimitive(src.fallbackOutsideToSesame))
            }
            if (src.fallbackOutsideThresholdMultiplier != defaultConfig.fallbackOutsideThresholdMultiplier) {
                add("fallback_outside_threshold_multiplier", JsonPrimitive(src.fallbackOutsideThresholdMultiplier))
            }
            if (src.fallbackOutsideResultsCap != defaultConfig.fallbackOutsideResultsCap) {
                add("fallback_outside_results_cap", JsonPrimitive(src.fallbackOutsideResultsCap))
            }
            // A null is never written, so the key is absent on the next read and the field comes
            // back as the default value.
            if (src.remoteLatencyThreshold != null && src.remoteLatencyThreshold != defaultConfig.remoteLatencyThreshold) {
                add("remote_latency_threshold", JsonPrimitive(src.remoteLatencyThreshold))
            }
            if (src.adsZeroStateThreshold != defaultConfig.adsZeroStateThreshold) {
                add("ads_zero_state_threshold", JsonPrimitive(src.adsZeroStateThreshold))
            }
            if (src.contentProviderTimeout != defaultConfig.contentProviderTimeout) {
                add("content_provider_timeout", JsonPrimitive(src.contentProviderTimeout))
            }
            if (src.pingJobCap != defaultConfig.pingJobCap) {
                add("ping_job_cap", JsonPrimitive(src.pingJobCap))
            }
            if (src.sdkDeviceId != defaultConfig.sdkDeviceId) {
                add("sdk_device_id", JsonPrimitive(src.sdkDeviceId))
            }
            if (src.identityCookies != defaultConfig.identityCookies) {
                // The map is written through the context, so its shape depends on the Gson setup
                // the context carries.
                add("identity_cookies", context.serialize(src.identityCookies))
            }
            if (src.networkCappingRules != defaultConfig.networkCappingRules) {
                add("network_capping_rules", context.serialize(src.networkCappingRules))
            }
            if (src.appUsageEventTypes != defaultConfig.appUsageEventTypes) {
                add("app_usage_event_types", context.serialize(src.appUsageEventTypes))
            }
            if (src.sqliteMaxCacheSize != defaultConfig.sqliteMaxCacheSize) {
                add("sqlite_max_cache_size", JsonPrimitive(src.sqliteMaxCacheSize))
            }
            if (src.payloadUploadMaxCount != defaultConfig.payloadUploadMaxCount) {
                add("payload_upload_max_count", JsonPrimitive(src.payloadUploadMaxCount))
            }
            if (src.groupDataTtl != defaultConfig.groupDataTtl) {
                add("group_data_ttl", JsonPrimitive(src.groupDataTtl))
            }
            if (src.analyticsMultiValRestoreMaxSize != defaultConfig.analyticsMultiValRestoreMaxSize) {
                add("analytics_multi_val_restore_max_size", JsonPrimitive(src.analyticsMultiValRestoreMaxSize))
            }
            if (src.observableRequestTriggerConf != defaultConfig.observableRequestTriggerConf) {
                add("observable_request_trigger_conf", context.serialize(src.observableRequestTriggerConf))
            }
            if (src.enableClusters != defaultConfig.enableClusters) add("enable_clusters", JsonPrimitive(src.enableClusters))
            if (src.analyticsShrinkResultList != defaultConfig.analyticsShrinkResultList) {
                add("analytics_shrink_result_list", JsonPrimitive(src.analyticsShrinkResultList))
            }
            if (src.analyticsIgnoreEmptyValues != defaultConfig.analyticsIgnoreEmptyValues) {
                add("analytics_ignore_empty_values", JsonPrimitive(src.analyticsIgnoreEmptyValues))
            }
            if (src.offlineSessionLimit != defaultConfig.offlineSessionLimit) {
                add("offline_session_limit", JsonPrimitive(src.offlineSessionLimit))
            }
            if (src.branchJobArdMinSec != defaultConfig.branchJobArdMinSec) {
                add("branch_job_ard_min_sec", JsonPrimitive(src.branchJobArdMinSec))
            }
            if (src.branchJobArdMaxSec != defaultConfig.branchJobArdMaxSec) {
                add("branch_job_ard_max_sec", JsonPrimitive(src.branchJobArdMaxSec))
            }
            if (src.payloadUploadMaxBytes != defaultConfig.payloadUploadMaxBytes) {
                add("payload_upload_max_bytes", JsonPrimitive(src.payloadUploadMaxBytes))
            }
            if (src.maxPayloadsToStoreOnDisk != defaultConfig.maxPayloadsToStoreOnDisk) {
                add("max_payloads_to_store_on_disk", JsonPrimitive(src.maxPayloadsToStoreOnDisk))
            }
            if (src.enableCrashReporting != defaultConfig.enableCrashReporting) {
                add("enable_crash_reporting", JsonPrimitive(src.enableCrashReporting))
            }
            if (src.enableCrashFiltering != defaultConfig.enableCrashFiltering) {
                add("enable_crash_filtering", JsonPrimitive(src.enableCrashFiltering))
            }
            if (src.enableCrashSuppress != defaultConfig.enableCrashSuppress) {
                add("enable_crash_suppress", JsonPrimitive(src.enableCrashSuppress))
            }
            if (src.crashFilteringRegex != defaultConfig.crashFilteringRegex) {
                add("crash_filtering_regex", JsonPrimitive(src.crashFilteringRegex))
            }
            if (src.crashLoopHandlerEnabled != defaultConfig.crashLoopHandlerEnabled) {
                add("crash_loop_handler_enabled", JsonPrimitive(src.crashLoopHandlerEnabled))
            }
            if (src.crashLoopHindsight != defaultConfig.crashLoopHindsight) {
                add("crash_loop_hindsight", JsonPrimitive(src.crashLoopHindsight))
            }
            if (src.crashLoopDetectionCap != defaultConfig.crashLoopDetectionCap) {
                add("crash_loop_detection_cap", JsonPrimitive(src.crashLoopDetectionCap))
            }
            if (src.searchSkeleton != defaultConfig.searchSkeleton) {
                add("search_skeleton", context.serialize(src.searchSkeleton))
            }
            if (src.zeroStateSkeleton != defaultConfig.zeroStateSkeleton) {
                add("zero_state_skeleton", context.serialize(src.zeroStateSkeleton))
            }
            if (src.appStoreSkeleton != defaultConfig.appStoreSkeleton) {
                add("app_store_skeleton", context.serialize(src.appStoreSkeleton))
            }
            if (src.appStoreQueryParamBindings != defaultConfig.appStoreQueryParamBindings) {
                add("app_store_query_param_bindings", context.serialize(src.appStoreQueryParamBindings))
            }
            if (src.appStoreUseApi != defaultConfig.appStoreUseApi) {
                add("app_store_use_api", JsonPrimitive(src.appStoreUseApi))
            }
            if (src.errorPingParamRule != defaultConfig.errorPingParamRule) {
                add("error_ping_param_rule", context.serialize(src.errorPingParamRule))
            }
            if (src.scheduledQueriesTimeout != defaultConfig.scheduledQueriesTimeout) {
                add("scheduled_queries_timeout", JsonPrimitive(src.scheduledQueriesTimeout))
            }
            // As with remote_latency_threshold, a null value writes no key and reads back as the
            // default.
            if (src.maxUrlImpressionTrackingPos != null && src.maxUrlImpressionTrackingPos != defaultConfig.maxUrlImpressionTrackingPos) {
                add("max_url_impression_tracking_pos", JsonPrimitive(src.maxUrlImpressionTrackingPos))
            }
            if (src.retryConfig != defaultConfig.retryConfig) {
                add("retry_config", context.serialize(src.retryConfig))
            }
            if (src.allFeatures != defaultConfig.allFeatures) {
                add("all_features", context.serialize(src.allFeatures))
            }
            if (src.maxZsSuggestedApps != defaultConfig.maxZsSuggestedApps) {
                add("max_zs_suggested_apps", context.serialize(src.maxZsSuggestedApps))
            }
            if (src.maxZsSuggestedLinks != defaultConfig.maxZsSuggestedLinks) {
                add("max_zs_suggested_links", context.serialize(src.maxZsSuggestedLinks))
            }
            if (src.isSentryLoggingEnabled != defaultConfig.isSentryLoggingEnabled) {
                add("sentry_logging_enabled", JsonPrimitive(src.isSentryLoggingEnabled))
            }
            if (src.sentryLoggingLevel != defaultConfig.sentryLoggingLevel) {
                // The level is written through the context but read back with LogLevelParser from
                // a string. The two forms have to stay compatible.
                add("sentry_logging_level", context.serialize(src.sentryLoggingLevel))
            }
        }
    }

    /**
     * A missing key falls back to the default. A key whose value has the wrong JSON type throws
     * from asInt, asBoolean, asJsonObject or asJsonArray instead of falling back. The cast on the
     * first line throws ClassCastException when the root is not a JSON object.
     */
    override fun deserialize(src: JsonElement, typeOfT: Type, context: JsonDeserializationContext): RemoteConfiguration {
        val json = src as JsonObject
        val default = RemoteConfiguration()
        // The arguments are positional, so their order must follow the RemoteConfiguration
        // constructor exactly. It does not follow the key order used in serializeConfig; for
        // example, group_data_ttl sits in a different place.
        return RemoteConfiguration(
            getMemberOrNull(json, "enc_key")?.asString ?: default.encKey,
            getMemberOrNull(json, "enc_key_id")?.asString ?: default.encKeyId,
            getMemberOrNull(json, "network_data_retention_window")?.asInt ?: default.networkDataRetentionWindow,
            getMemberOrNull(json, "analytics_records_limit")?.asInt ?: default.analyticsRecordsLimit,
            getMemberOrNull(json, "fallback_latency_threshold")?.asInt ?: default.fallbackLatencyThreshold,
            getMemberOrNull(json, "fallback_latency_threshold_zero_state")?.asInt ?: default.fallbackLatencyThresholdZeroState,
            getMemberOrNull(json, "fallback_outside_to_sesame")?.asBoolean ?: default.fallbackOutsideToSesame,
            getMemberOrNull(json, "fallback_outside_threshold_multiplier")?.asFloat ?: default.fallbackOutsideThresholdMultiplier,
            getMemberOrNull(json, "fallback_outside_results_cap")?.asInt ?: default.fallbackOutsideResultsCap,
            getMemberOrNull(json, "remote_latency_threshold")?.asInt ?: default.remoteLatencyThreshold,
            getMemberOrNull(json, "ads_zero_state_threshold")?.asInt ?: default.adsZeroStateThreshold,
            getMemberOrNull(json, "content_provider_timeout")?.asInt ?: default.contentProviderTimeout,
            getMemberOrNull(json, "ping_job_cap")?.asInt ?: default.pingJobCap,
            getMemberOrNull(json, "sdk_device_id")?.asString ?: default.sdkDeviceId,
            getMemberOrNull(json, "identity_cookies")
                ?.let { context.deserialize<HashMap<String, String>>(it, HashMap::class.java) }
                ?: default.identityCookies,
            getMemberOrNull(json, "network_capping_rules")
                ?.let { deserializeList<NetworkUsageCappingRule>(context, it, NetworkUsageCappingRule::class.java) }
                ?: default.networkCappingRules,
            getMemberOrNull(json, "app_usage_event_types")
                ?.let { deserializeList<Int>(context, it, Int::class.java) }
                ?: default.appUsageEventTypes,
            getMemberOrNull(json, "sqlite_max_cache_size")?.asInt ?: default.sqliteMaxCacheSize,
            getMemberOrNull(json, "payload_upload_max_count")?.asInt ?: default.payloadUploadMaxCount,
            getMemberOrNull(json, "analytics_multi_val_restore_max_size")?.asInt ?: default.analyticsMultiValRestoreMaxSize,
            // Even on a "custom" key we have enforced structure.
            getMemberOrNull(json, "observable_request_trigger_conf")
                ?.let { jsonObj ->
                    // Nested object: outer key -> (inner key -> int value).
                    HashMap<String, HashMap<String, Int>>().apply {
                        // Both levels must be JSON objects, or asJsonObject throws. Inner values
                        // go through asInt so the map holds Int. Deserializing it as a raw HashMap
                        // would leave Gson's default number type in the map instead.
                        for ((siteName, confNo) in jsonObj.asJsonObject.entrySet()) {
                            put(
                                siteName,
                                HashMap<String, Int>().apply {
                                    for ((reqName, triggerNo) in confNo.asJsonObject.entrySet()) {
                                        // A repeated inner key keeps the last value put.
                                        put(reqName, triggerNo.asInt)
                                    }
                                }
                            )
                        }
                    }
                }
                ?: default.observableRequestTriggerConf,
            getMemberOrNull(json, "enable_clusters")?.asBoolean ?: default.enableClusters,
            getMemberOrNull(json, "analytics_shrink_result_list")?.asBoolean ?: default.analyticsShrinkResultList,
            getMemberOrNull(json, "analytics_ignore_empty_values")?.asBoolean ?: default.analyticsIgnoreEmptyValues,
            getMemberOrNull(json, "group_data_ttl")?.asInt ?: default.groupDataTtl,
            getMemberOrNull(json, "offline_session_limit")?.asLong ?: default.offlineSessionLimit,
            getMemberOrNull(json, "branch_job_ard_min_sec")?.asInt ?: default.branchJobArdMinSec,
            getMemberOrNull(json, "branch_job_ard_max_sec")?.asInt ?: default.branchJobArdMaxSec,
            getMemberOrNull(json, "payload_upload_max_bytes")?.asLong ?: default.payloadUploadMaxBytes,
            getMemberOrNull(json, "max_payloads_to_store_on_disk")?.asInt ?: default.maxPayloadsToStoreOnDisk,
            getMemberOrNull(json, "enable_crash_reporting")?.asBoolean ?: default.enableCrashReporting,
            getMemberOrNull(json, "enable_crash_filtering")?.asBoolean ?: default.enableCrashFiltering,
            getMemberOrNull(json, "enable_crash_suppress")?.asBoolean ?: default.enableCrashSuppress,
            getMemberOrNull(json, "crash_filtering_regex")?.asString ?: default.crashFilteringRegex,
            getMemberOrNull(json, "crash_loop_handler_enabled")?.asBoolean ?: default.crashLoopHandlerEnabled,
            getMemberOrNull(json, "crash_loop_hindsight")?.asLong ?: default.crashLoopHindsight,
            getMemberOrNull(json, "crash_loop_detection_cap")?.asInt ?: default.crashLoopDetectionCap,
            getMemberOrNull(json, "search_skeleton")?.let { context.deserialize<SkeletonLayout>(it, SkeletonLayout::class.java) } ?: default.searchSkeleton,
            getMemberOrNull(json, "zero_state_skeleton")?.let { context.deserialize<SkeletonLayout>(it, SkeletonLayout::class.java) } ?: default.zeroStateSkeleton,
            getMemberOrNull(json, "app_store_skeleton")?.let { context.deserialize<SkeletonLayout>(it, SkeletonLayout::class.java) } ?: default.appStoreSkeleton,
            getMemberOrNull(json, "app_store_query_param_bindings")?.let { context.deserialize<HashMap<String, String?>>(it, HashMap::class.java) } ?: default.appStoreQueryParamBindings,
            getMemberOrNull(json, "app_store_use_api")?.asBoolean ?: default.appStoreUseApi,
            getMemberOrNull(json, "error_ping_param_rule")?.let { deserializeList<String>(context, it, String::class.java) } ?: default.errorPingParamRule,
            getMemberOrNull(json, "scheduled_queries_timeout")?.asLong ?: default.scheduledQueriesTimeout,
            getMemberOrNull(json, "cache_config")?.let { context.deserialize<CacheRemoteConfig>(it, CacheRemoteConfig::class.java) } ?: default.cacheConfig,
            getMemberOrNull(json, "retry_config")?.let { context.deserialize<RetryConfig>(it, RetryConfig::class.java) } ?: default.retryConfig,
            getMemberOrNull(json, "max_url_impression_tracking_pos")?.asInt ?: default.maxUrlImpressionTrackingPos,
            getMemberOrNull(json, "all_features")?.let { context.deserialize<AllFeatures>(it, AllFeatures::class.java) } ?: default.allFeatures,
            getMemberOrNull(json, "max_zs_suggested_apps")?.asInt ?: default.maxZsSuggestedApps,
            getMemberOrNull(json, "max_zs_suggested_links")?.asInt ?: default.maxZsSuggestedLinks,
            getMemberOrNull(json, "sentry_logging_enabled")?.asBoolean ?: true,
            getMemberOrNull(json, "sentry_logging_level")?.asString?.let { LogLevelParser.parse(it) } ?: LogLevel.ERROR
        )
    }

    /**
     * Throws if the element is not a JSON array. Each item is converted with the given class, so
     * the returned list holds that class's values. Passing Int::class.java makes items read as
     * int.
     */
    fun <T> deserializeList(context: JsonDeserializationContext, el: JsonElement, clazz: Class<T>): List<T> =
        el.asJsonArray.map { context.deserialize<T>(it, clazz) }
}
