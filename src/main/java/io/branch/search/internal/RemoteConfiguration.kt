/*
 * Holds the SDK's remotely delivered settings as one value whose fields are all val and whose
 * constructor parameters all have defaults, so a config can be built from any subset of keys. JSON
 * comes in through the companion's fromJson and goes out through toJson, and both go through the
 * shared gson instance. equals, hashCode and toString each walk the same constructor fields in
 * declaration order. The companion holds the default capping rules, usage event types and skeleton
 * layouts that the constructor defaults point to, plus EMPTY, a ready instance built from those
 * defaults.
 */
package io.branch.search.internal

import logging.LogLevel
import android.app.usage.UsageEvents
import io.branch.search.internal.control.AllFeatures
import io.branch.search.internal.gson.ConfigBase
import io.branch.search.internal.gson.gson
import io.branch.search.internal.ui.AppEntityResolver
import io.branch.search.internal.ui.Container
import io.branch.search.internal.ui.ImageResolver
import io.branch.search.internal.ui.LinkEntityResolver
import io.branch.search.internal.ui.SkeletonLayout
import io.branch.search.internal.ui.ImageKey
import io.branch.search.internal.ui.TextSource
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Remote Configuration class
 *
 */
internal class RemoteConfiguration(
    /**
     * Remote config decryption key
     */
    val enc_key: String = "ENC_KEY_PLACEHOLDER",

    /**
     * Remote config decryption key id
     */
    val enc_key_id: String = "ENC_KEY_ID_PLACEHOLDER",

    /**
     * Network data retention window
     */
    val network_data_retention_window: Int = 40,

    /**
     * Maximum number of analytics records
     */
    val analytics_records_limit: Int = 1000,

    /**
     * Latency threshold after which fallback is fetched
     */
    val fallback_latency_threshold: Int = 750,

    /**
     * Latency threshold after which fallback is fetched in zero state
     */
    val fallback_latency_threshold_zero_state: Int = 750,

    /**
     * Flag to enable the outside fallback to sesame.
     */
    val fallback_outside_to_sesame: Boolean = true,

    /**
     * Outside search latency multiplier
     */
    val fallback_outside_threshold_multiplier: Float = 2.0f,

    /**
     * Outside search results cap
     */
    val fallback_outside_results_cap: Int = 10,

    /**
     * Remote latency threshold, null when unset
     */
    val remote_latency_threshold: Int? = null,

    /**
     * Ads zero-state threshold
     */
    val ads_zero_state_threshold: Int = 100,

    /**
     * Timeout for content provider requests
     */
    val content_provider_timeout: Int = 5000,

    /**
     * Ping job cap
     */
    val ping_job_cap: Int = 30,

    /**
     * SDK device identifier, random by default
     */
    val sdk_device_id: String = UUID.randomUUID().toString(),

    /**
     * Identity cookies
     */
    val identity_cookies: MutableMap<String, String> = HashMap(),

    /**
     * Network usage capping rules
     */
    val network_capping_rules: List<NetworkUsageCappingRule> = defaultNetworkCappingRules,

    /**
     * App usage event types to listen
     */
    val app_usage_event_types: List<Int> = defaultAppUsageEventTypes,

    /**
     * Db max cache size
     */
    val sqlite_max_cache_size: Int = 100,

    /**
     * Payload upload max count
     */
    val payload_upload_max_count: Int = 100,

    /**
     * Maximum number of rows to restore for analytics multi val column
     */
    val analytics_multi_val_restore_max_size: Int = 200,

    /**
     * Configuration of observable request triggers
     */
    @Suppress("UNCHECKED_CAST")
    val observable_request_trigger_conf: HashMap<String, HashMap<String, Int>> =
        BranchEvent.buildListenerMap() as HashMap<String, HashMap<String, Int>>,

    /**
     * Flag to enable clusters
     */
    val enable_clusters: Boolean = false,

    /**
     * Flag to shrink analytics multi-val results
     */
    val analytics_shrink_result_list: Boolean = true,

    /**
     * Flag to ignore analytics empty values from results
     */
    val analytics_ignore_empty_values: Boolean = true,

    /**
     * The TTL for grouped entries
     */
    val group_data_ttl: Int = 600000,

    /**
     * Offline session limit, in milliseconds
     */
    val offline_session_limit: Long = TimeUnit.DAYS.toMillis(1),

    /**
     * Min delay, in seconds, before executing a branch job
     */
    val branch_job_ard_min_sec: Int = 5,

    /**
     * Max delay, in seconds, before executing a branch job
     */
    val branch_job_ard_max_sec: Int = 15,

    /**
     * Maximum total size of a payload upload, in bytes
     */
    val payload_upload_max_bytes: Long = 4_194_304,

    /**
     * Maximum number of payloads to store on disk
     */
    val max_payloads_to_store_on_disk: Int = 100,

    /**
     * Flag to allow the SDK to capture and send crash reports
     */
    val enable_crash_reporting: Boolean = true,

    /**
     * Flag to allow the SDK to filter irrelevant crash reports
     */
    val enable_crash_filtering: Boolean = true,

    /**
     * Flag to suppress crashes
     */
    val enable_crash_suppress: Boolean = true,

    /**
     * Crash filtering regex
     */
    val crash_filtering_regex: String = "(?s).*(\\sio\\.branch\\.search).*",

    /**
     * Flag to enable the crash loop handler.
     */
    val crash_loop_handler_enabled: Boolean = true,

    /**
     * Crash loop hindsight
     */
    val crash_loop_hindsight: Long = 60000L,

    /**
     * Crash loop detection cap
     */
    val crash_loop_detection_cap: Int = 3,

    /**
     * Search skeleton
     */
    val search_skeleton: SkeletonLayout = defaultSearchSkeleton,

    /**
     * Zero-state skeleton
     */
    val zero_state_skeleton: SkeletonLayout = defaultZeroStateSkeleton,

    /**
     * AppStore feature skeleton
     */
    val app_store_skeleton: SkeletonLayout = defaultAppStoreSkeleton,

    /**
     * How the query key is bound to the configuration key
     */
    val app_store_query_param_bindings: Map<String, String> = mapOf(
        "user_query" to "user_query",
        "branch_key" to BranchConfig.ConfigKey.BranchKey.toString(),
        "user_locale" to RequestParams.ParamKey.Locale.toString(),
        "country" to BranchConfig.ConfigKey.Country.toString()
    ),

    /**
     * Flag to use the app store api
     */
    val app_store_use_api: Boolean = true,

    /**
     * Error ping parameters being included with the request
     */
    val error_ping_param_rule: List<String> = listOf(RequestParams.ParamKey.SDKVersion.toString()),

    /**
     * Timeout for resolving scheduled queries
     */
    val scheduled_queries_timeout: Long = 60000L,

    /**
     * Api caching config
     */
    val cacheConfig: CacheRemoteConfig =
        CacheRemoteConfig(600000L, false),

    /**
     * Api retry config
     */
    val retryConfig: RetryConfig = RetryConfig(),

    /**
     * Maximum position for URL impression tracking, null when unset
     */
    val max_url_impression_tracking_pos: Int? = null,

    /**
     * All features to be managed by remote control
     */
    val allFeatures: AllFeatures = AllFeatures(),

    /**
     * Max number of suggested apps to be included in the zero-state result
     */
    val max_zs_suggested_apps: Int = 16,

    /**
     * Max number of suggested links to be included in the zero-state result
     */
    val max_zs_suggested_links: Int = 10,

    /**
     * Flag to enable sentry logging
     */
    val sentry_logging_enabled: Boolean = true,

    /**
     * Sentry reporting level
     */
    val sentry_logging_level: LogLevel = LogLevel.ERROR
) : ConfigBase {
    /** The key the transport encrypts and decrypts bodies with. */
    val encryptionKey: String get() = enc_key

    /** The key's id, sent in the X-Branch-Encryption header. */
    val encryptionHeader: String get() = enc_key_id

    /** The SQLite cache size the raw databases open with. */
    val version: Int get() = sqlite_max_cache_size

    /** The feature flags; the analytics flag decides whether a window's payload is uploaded. */
    val policy: AllFeatures get() = allFeatures

    /** @suppress */
    override fun toJson(useSubclass: Boolean): String {
        // useSubclass picks the type gson resolves its adapter by: either this concrete class or
        // the ConfigBase interface. The output can differ according to the adapters registered for
        // each type.
        val root = if (useSubclass) {
            RemoteConfiguration::class.java
        } else {
            // Serializing against the interface type lets callers get the representation gson
            // produces for ConfigBase instead of the one for this class.
            ConfigBase::class.java
        }
        // The type is passed explicitly rather than letting gson use this.javaClass, and that is
        // what lets the ConfigBase choice take effect.
        return gson.toJson(this, root)
    }

    /** @suppress */
    override fun equals(other: kotlin.Any?): Boolean {
        // Identity shortcut, so an instance equals itself without walking every field.
        if (this === other) return true
        // RemoteConfiguration is final, so this check admits only exact instances and keeps equals
        // symmetric.
        if (other !is RemoteConfiguration) return false

        // Fields are compared one by one in declaration order, and the first mismatch returns
        // false. The derived getters such as encryptionKey, version and policy are not compared,
        // since they only read fields that are already checked here.
        if (enc_key != other.enc_key) return false
        if (enc_key_id != other.enc_key_id) return false
        if (network_data_retention_window != other.network_data_retention_window) return false
        if (analytics_records_limit != other.analytics_records_limit) return false
        if (fallback_latency_threshold != other.fallback_latency_threshold) return false
        // The normal and zero-state latency thresholds are separate fields and are compared
        // independently, even though both default to 750.
        if (fallback_latency_threshold_zero_state != other.fallback_latency_threshold_zero_state) return false
        if (fallback_outside_to_sesame != other.fallback_outside_to_sesame) return false
        // compareTo is used instead of == so the float follows total ordering: NaN equals NaN, and
        // 0.0f differs from -0.0f. This matches the bit-based Float.hashCode used in hashCode, so
        // equal configs still hash equally.
        if (fallback_outside_threshold_multiplier.compareTo(other.fallback_outside_threshold_multiplier) != 0) return false
        if (fallback_outside_results_cap != other.fallback_outside_results_cap) return false
        // Both sides may be null. != on Int? is null-aware, so null equals null and null differs
        // from any number.
        if (remote_latency_threshold != other.remote_latency_threshold) return false
        if (ads_zero_state_threshold != other.ads_zero_state_threshold) return false
        if (content_provider_timeout != other.content_provider_timeout) return false
        if (ping_job_cap != other.ping_job_cap) return false
        // sdk_device_id defaults to a fresh random UUID on each construction. Two configs built
        // with all defaults, such as RemoteConfiguration() and EMPTY, therefore differ here unless
        // the same id is passed to both.
        if (sdk_device_id != other.sdk_device_id) return false
        // Map equality compares entries, not identity. Because identity_cookies is mutable, the
        // result for a given pair of configs can change after either map is edited.
        if (identity_cookies != other.identity_cookies) return false
        // List equality is order-sensitive, so the same capping rules given in another order make
        // two configs unequal.
        if (network_capping_rules != other.network_capping_rules) return false
        if (app_usage_event_types != other.app_usage_event_types) return false
        if (sqlite_max_cache_size != other.sqlite_max_cache_size) return false
        if (payload_upload_max_count != other.payload_upload_max_count) return false
        if (analytics_multi_val_restore_max_size != other.analytics_multi_val_restore_max_size) return false
        // The nested HashMaps are compared entry by entry, down to the inner Int values.
        if (observable_request_trigger_conf != other.observable_request_trigger_conf) return false
        if (enable_clusters != other.enable_clusters) return false
        if (analytics_shrink_result_list != other.analytics_shrink_result_list) return false
        if (analytics_ignore_empty_values != other.analytics_ignore_empty_values) return false
        if (group_data_ttl != other.group_data_ttl) return false
        // Long compares by value. The default one-day limit is 86,400,000 ms, from
        // TimeUnit.DAYS.toMillis(1).
        if (offline_session_limit != other.offline_session_limit) return false
        // The min and max job delays are compared separately. Nothing here relates the two values,
        // whose defaults are 5 and 15 seconds.
        if (branch_job_ard_min_sec != other.branch_job_ard_min_sec) return false
        if (branch_job_ard_max_sec != other.branch_job_ard_max_sec) return false
        if (payload_upload_max_bytes != other.payload_upload_max_bytes) return false
        if (max_payloads_to_store_on_disk != other.max_payloads_to_store_on_disk) return false
        if (enable_crash_reporting != other.enable_crash_reporting) return false
        if (enable_crash_filtering != other.enable_crash_filtering) return false
        if (enable_crash_suppress != other.enable_crash_suppress) return false
        // The regex is compared as raw text, so two patterns that match the same input but are
        // spelled differently count as different.
        if (crash_filtering_regex != other.crash_filtering_regex) return false
        if (crash_loop_handler_enabled != other.crash_loop_handler_enabled) return false
        if (crash_loop_hindsight != other.crash_loop_hindsight) return false
        if (crash_loop_detection_cap != other.crash_loop_detection_cap) return false
        // Skeleton, cache, retry and feature objects are compared through their own equals, so the
        // result for those fields follows how those types define equality.
        if (search_skeleton != other.search_skeleton) return false
        if (zero_state_skeleton != other.zero_state_skeleton) return false
        if (app_store_skeleton != other.app_store_skeleton) return false
        // Map equality ignores entry order, so bindings supplied in another order still match.
        if (app_store_query_param_bindings != other.app_store_query_param_bindings) return false
        if (app_store_use_api != other.app_store_use_api) return false
        // List equality is order-sensitive here as well, unlike the map comparisons just above.
        if (error_ping_param_rule != other.error_ping_param_rule) return false
        if (scheduled_queries_timeout != other.scheduled_queries_timeout) return false
        if (cacheConfig != other.cacheConfig) return false
        if (retryConfig != other.retryConfig) return false
        if (max_url_impression_tracking_pos != other.max_url_impression_tracking_pos) return false
        if (allFeatures != other.allFeatures) return false
        if (max_zs_suggested_apps != other.max_zs_suggested_apps) return false
        if (max_zs_suggested_links != other.max_zs_suggested_links) return false
        if (sentry_logging_enabled != other.sentry_logging_enabled) return false
        // This is the last constructor field. Any new parameter needs a matching line here, in
        // hashCode and in toString, or equal-looking configs will disagree.
        if (sentry_logging_level != other.sentry_logging_level) return false

        // Reached only when every field matched.
        return true
    }

    /** @suppress */
    override fun hashCode(): kotlin.Int {
        // A 31-multiplier chain runs over the same fields equals uses, so equal configs hash
        // equally. Int overflow wraps silently, which does not affect a hash.
        var result = enc_key.hashCode()
        result = 31 * result + enc_key_id.hashCode()
        // Int fields enter as their own value. For example, the default
        // network_data_retention_window of 40 adds 40 after the running result is multiplied by
        // 31.
        result = 31 * result + network_data_retention_window
        result = 31 * result + analytics_records_limit
        result = 31 * result + fallback_latency_threshold
        result = 31 * result + fallback_latency_threshold_zero_state
        // Booleans contribute 1 for true and 0 for false.
        result = 31 * result + (if (fallback_outside_to_sesame) 1 else 0)
        // Float.hashCode is based on the float's bit pattern, which is consistent with the
        // compareTo test in equals.
        result = 31 * result + fallback_outside_threshold_multiplier.hashCode()
        result = 31 * result + fallback_outside_results_cap
        // An unset threshold (null) contributes 0, the same as a threshold of 0. The two collide
        // here but are still told apart by equals.
        result = 31 * result + (remote_latency_threshold?.hashCode() ?: 0)
        result = 31 * result + ads_zero_state_threshold
        result = 31 * result + content_provider_timeout
        result = 31 * result + ping_job_cap
        // Because this id is random by default, default-built configs almost always hash
        // differently.
        result = 31 * result + sdk_device_id.hashCode()
        // The hash follows the current cookie entries. If identity_cookies is changed while the
        // config is stored in a HashSet or used as a HashMap key, the config is left under its old
        // hash and lookups miss it.
        result = 31 * result + identity_cookies.hashCode()
        result = 31 * result + network_capping_rules.hashCode()
        result = 31 * result + app_usage_event_types.hashCode()
        result = 31 * result + sqlite_max_cache_size
        result = 31 * result + payload_upload_max_count
        result = 31 * result + analytics_multi_val_restore_max_size
        result = 31 * result + observable_request_trigger_conf.hashCode()
        // Each flag still shifts the result by the 31 multiplier, so swapping the values of two
        // adjacent flags changes the hash.
        result = 31 * result + (if (enable_clusters) 1 else 0)
        result = 31 * result + (if (analytics_shrink_result_list) 1 else 0)
        result = 31 * result + (if (analytics_ignore_empty_values) 1 else 0)
        result = 31 * result + group_data_ttl
        // Long.hashCode folds the high 32 bits into the low 32 with xor. The default one-day limit
        // of 86,400,000 ms fits in 31 bits, so it contributes exactly 86,400,000.
        result = 31 * result + offline_session_limit.hashCode()
        result = 31 * result + branch_job_ard_min_sec
        result = 31 * result + branch_job_ard_max_sec
        // The same folding applies here: the default 4,194,304 bytes has no high bits and
        // contributes itself.
        result = 31 * result + payload_upload_max_bytes.hashCode()
        result = 31 * result + max_payloads_to_store_on_disk
        result = 31 * result + (if (enable_crash_reporting) 1 else 0)
        result = 31 * result + (if (enable_crash_filtering) 1 else 0)
        result = 31 * result + (if (enable_crash_suppress) 1 else 0)
        result = 31 * result + crash_filtering_regex.hashCode()
        result = 31 * result + (if (crash_loop_handler_enabled) 1 else 0)
        // The default hindsight of 60000 likewise contributes 60000 unchanged.
        result = 31 * result + crash_loop_hindsight.hashCode()
        result = 31 * result + crash_loop_detection_cap
        result = 31 * result + search_skeleton.hashCode()
        result = 31 * result + zero_state_skeleton.hashCode()
        result = 31 * result + app_store_skeleton.hashCode()
        // A map's hash is the sum of its entry hashes, so it does not depend on entry order. This
        // matches the order-free map equality.
        result = 31 * result + app_store_query_param_bindings.hashCode()
        result = 31 * result + (if (app_store_use_api) 1 else 0)
        // A list's hash depends on element order, which matches the ordered list equality.
        result = 31 * result + error_ping_param_rule.hashCode()
        result = 31 * result + scheduled_queries_timeout.hashCode()
        result = 31 * result + cacheConfig.hashCode()
        result = 31 * result + retryConfig.hashCode()
        // This follows the same null-to-0 rule as remote_latency_threshold.
        result = 31 * result + (max_url_impression_tracking_pos?.hashCode() ?: 0)
        result = 31 * result + allFeatures.hashCode()
        result = 31 * result + max_zs_suggested_apps
        result = 31 * result + max_zs_suggested_links
        result = 31 * result + (if (sentry_logging_enabled) 1 else 0)
        result = 31 * result + sentry_logging_level.hashCode()
        return result
    }

    /** @suppress */
    override fun toString(): String {
        // Lists every constructor field as name=value in declaration order, under a fixed label
        // that does not follow the class name. Collections and nested objects print through their
        // own toString, and the derived getters are not printed.
        return "KBranchRemoteConfiguration(enc_key=$enc_key, enc_key_id=$enc_key_id, " +
            "network_data_retention_window=$network_data_retention_window, " +
            "analytics_records_limit=$analytics_records_limit, " +
            "fallback_latency_threshold=$fallback_latency_threshold, " +
            "fallback_latency_threshold_zero_state=$fallback_latency_threshold_zero_state, " +
            "fallback_outside_to_sesame=$fallback_outside_to_sesame, " +
            "fallback_outside_threshold_multiplier=$fallback_outside_threshold_multiplier, " +
            "fallback_outside_results_cap=$fallback_outside_results_cap, " +
            "remote_latency_threshold=$remote_latency_threshold, " +
            "ads_zero_state_threshold=$ads_zero_state_threshold, " +
            "content_provider_timeout=$content_provider_timeout, " +
            "ping_job_cap=$ping_job_cap, sdk_device_id=$sdk_device_id, " +
            "identity_cookies=$identity_cookies, network_capping_rules=$network_capping_rules, " +
            "app_usage_event_types=$app_usage_event_types, " +
            "sqlite_max_cache_size=$sqlite_max_cache_size, " +
            "payload_upload_max_count=$payload_upload_max_count, " +
            "analytics_multi_val_restore_max_size=$analytics_multi_val_restore_max_size, " +
            "observable_request_trigger_conf=$observable_request_trigger_conf, " +
            "enable_clusters=$enable_clusters, " +
            "analytics_shrink_result_list=$analytics_shrink_result_list, " +
            "analytics_ignore_empty_values=$analytics_ignore_empty_values, " +
            "group_data_ttl=$group_data_ttl, " +
            "offline_session_limit=$offline_session_limit, " +
            "branch_job_ard_min_sec=$branch_job_ard_min_sec, " +
            "branch_job_ard_max_sec=$branch_job_ard_max_sec, " +
            "payload_upload_max_bytes=$payload_upload_max_bytes, " +
            "max_payloads_to_store_on_disk=$max_payloads_to_store_on_disk, " +
            "enable_crash_reporting=$enable_crash_reporting, " +
            "enable_crash_filtering=$enable_crash_filtering, " +
            "enable_crash_suppress=$enable_crash_suppress, " +
            "crash_filtering_regex=$crash_filtering_regex, " +
            "crash_loop_handler_enabled=$crash_loop_handler_enabled, " +
            "crash_loop_hindsight=$crash_loop_hindsight, " +
            "crash_loop_detection_cap=$crash_loop_detection_cap, " +
            "search_skeleton=$search_skeleton, " +
            "zero_state_skeleton=$zero_state_skeleton, " +
            "app_store_skeleton=$app_store_skeleton, " +
            "app_store_query_param_bindings=$app_store_query_param_bindings, " +
            "app_store_use_api=$app_store_use_api, " +
            "error_ping_param_rule=$error_ping_param_rule, " +
            "scheduled_queries_timeout=$scheduled_queries_timeout, " +
            "cacheConfig=$cacheConfig, " +
            "retryConfig=$retryConfig, " +
            "max_url_impression_tracking_pos=$max_url_impression_tracking_pos, " +
            "allFeatures=$allFeatures, " +
            "max_zs_suggested_apps=$max_zs_suggested_apps, " +
            "max_zs_suggested_links=$max_zs_suggested_links, " +
            "sentry_logging_enabled=$sentry_logging_enabled, " +
            "sentry_logging_level=$sentry_logging_level)"
    }

    // Companion initializers run once, in textual order, when the class is first used. The
    // constructor defaults read these fields, so every config built without those arguments shares
    // the same list and skeleton instances. EMPTY is declared last because it calls the
    // constructor. If it were placed above the defaults, it would read them before they are set.
    companion object {
        /**
         * List of default rules for network capping
         */
        val defaultNetworkCappingRules = listOf(
            NetworkUsageCappingRule(
                1,
                1_000_000,
                "ALL_LOCAL",
                "ALL_CELLULAR"
            ),
            NetworkUsageCappingRule(
                7,
                2_500_000,
                "ALL_LOCAL",
                "ALL_CELLULAR"
            ),
            NetworkUsageCappingRule(
                1,
                10_000_000,
                "ALL_LOCAL|ANALYTICS",
                null
            ),
            NetworkUsageCappingRule(
                1,
                100_000,
                "ANALYTICS",
                "ALL_CELLULAR"
            )
        )

        /**
         * List of default rules for app usage tracking
         */
        val defaultAppUsageEventTypes = listOf(
            UsageEvents.Event.ACTIVITY_RESUMED
        )

        /**
         * The default skeleton to be used for the search feature
         */
        val defaultSearchSkeleton = SkeletonLayout.Default(
            listOf<Container>(
                Container.AppsContainer(
                    null,
                    AppEntityResolver(TextSource.Unset, null, ImageResolver.DefaultResolver, null),
                    null,
                    "app_search"
                ),
                Container.FlatLinkContainer(
                    null,
                    LinkEntityResolver(
                        TextSource.Ignored,
                        TextSource.Missing,
                        ImageResolver.EmptyResolver,
                        ImageResolver.DefaultResolver
                    ),
                    null,
                    "shortcut_search"
                ),
                Container.LinksContainer(
                    TextSource.Unset,
                    ImageResolver.DefaultResolver,
                    LinkEntityResolver(
                        TextSource.Ignored,
                        TextSource.Missing,
                        ImageResolver.EmptyResolver,
                        ImageResolver.DefaultResolver
                    ),
                    AppEntityResolver(TextSource.Unset),
                    "local_search"
                ),
                Container.FlatLinkContainer(
                    null,
                    LinkEntityResolver(
                        TextSource.Ignored,
                        TextSource.Missing,
                        ImageResolver.EmptyResolver,
                        ImageResolver.DefaultResolver
                    ),
                    null,
                    "search_more"
                )
            ),
            ImageKey.ResolverKey(
                LinkEntityResolver(
                    TextSource.Ignored,
                    TextSource.Missing,
                    ImageResolver.EmptyResolver,
                    ImageResolver.DefaultResolver
                )
            )
        )

        /**
         * The default skeleton to be used for the zero-state feature
         */
        val defaultZeroStateSkeleton = SkeletonLayout.Default(
            listOf<Container>(
                Container.AppsContainer(
                    null,
                    AppEntityResolver(TextSource.Unset, null, ImageResolver.DefaultResolver, null),
                    null,
                    "suggested_apps"
                ),
                Container.FlatLinkContainer(
                    null,
                    LinkEntityResolver(
                        TextSource.Ignored,
                        TextSource.Missing,
                        ImageResolver.DefaultResolver,
                        ImageResolver.EmptyResolver
                    ),
                    null,
                    "suggested_links"
                )
            ),
            ImageKey.ResolverKey(
                LinkEntityResolver(
                    TextSource.Ignored,
                    TextSource.Missing,
                    ImageResolver.EmptyResolver,
                    ImageResolver.DefaultResolver
                )
            )
        )

        /**
         * The default skeleton to be used for the app store feature
         */
        val defaultAppStoreSkeleton = SkeletonLayout.Default(
            listOf<Container>(
                Container.FlatLinkContainer(
                    TextSource.Dictionary("app_store"),
                    LinkEntityResolver(
                        TextSource.Ignored,
                        TextSource.Missing,
                        ImageResolver.EmptyResolver,
                        ImageResolver.DefaultResolver
                    ),
                    AppEntityResolver(TextSource.Unset),
                    "app_store_search"
                )
            ),
            ImageKey.ResolverKey(
                LinkEntityResolver(
                    TextSource.Ignored,
                    TextSource.Missing,
                    ImageResolver.EmptyResolver,
                    ImageResolver.DefaultResolver
                )
            )
        )

        /**
         * Factory method used to create a new [RemoteConfiguration]
         * based on the provided json
         *
         * @param remoteConfigJson the json representation of the remote config
         * @return a [RemoteConfiguration] representation of remoteConfigJson
         */
        fun fromJson(remoteConfigJson: String): RemoteConfiguration {
            // Delegates entirely to gson with the concrete class. No range or consistency checks
            // run here, and parse exceptions reach the caller uncaught. Keys missing from the JSON
            // keep their constructor defaults only if gson builds the object through the
            // parameterless constructor Kotlin generates when every parameter has a default.
            return gson.fromJson(
                remoteConfigJson,
                RemoteConfiguration::class.java
            )
        }

        /**
         * Configuration with all default values
         */
        val EMPTY = RemoteConfiguration()
    }
}
