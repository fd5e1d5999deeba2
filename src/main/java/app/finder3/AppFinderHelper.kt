/*
 * Implements several single-method interfaces in one class, and the type given at construction
 * decides which value zza reads. parse turns a settings JSON object into a GradientKeyframe
 * holding an expiry time, session limits, feature flags and upload backoff figures. update copies
 * four remote values into SearchPrefs, writing each one only when it changes. The other overrides
 * give fixed answers: fresh empty lists, a monotonic clock, a native library load and a cursor
 * factory. The companion's logSearchClick reports a click event and then an invalid-query event
 * that carries the same experiment parameters plus a query type.
 */
package app.finder3

import H.EncoderProfilesProvider
import H.EncoderProfilesProxy
import android.os.SystemClock
import androidx.cardview.widget.CardView
import app.cache.base.BResultPageClickEvent
import app.cache.base.InvalidQueryAdsClickEvent
import app.search.animation.SearchContainerHolder
import app.search.config2.FinderConfig
import app.search.config2.SearchPrefs
import app.search.util.CommonUtils
import app.search.util.AppSearchUtils
import app.util7.TextFilter
import com.google.android.gms.internal.measurement.I3_2
import com.google.android.gms.internal.measurement.K3_2
import com.google.android.gms.internal.measurement.L2_2
import com.google.android.gms.internal.measurement.N2_2
import com.google.android.gms.internal.measurement.j3_2
import com.google.android.gms.internal.measurement.l3_2
import com.google.gson.internal.ObjectConstructor
import com.mi.appfinder.ui.config.remote.ConfigUpdater
import com.mi.appfinder.ui.config.remote.RemoteConfig
import io.branch.search.sesame_lite.internal.SearchAliasCursor
import io.objectbox.BoxStore
import io.objectbox.Cursor
import io.objectbox.Transaction
import org.json.JSONException
import org.json.JSONObject
import io.objectbox.internal.CursorFactory
import app.flags.FlagValueSupplier
import app.gradient.DeferrableSurfaceCloser
import app.gradient.GradientKeyframe
import app.gradient.GradientParser
import app.gradient.GradientStopsInterpolator
import logging.Logger
import java.util.ArrayList

class AppFinderHelper(@JvmField val type: Int): GradientParser, EncoderProfilesProvider, O3.FlagSupplier, Lb.ValueSupplier, Z2.NativeLibraryLoader, c3.Clock, ObjectConstructor<Any>, ConfigUpdater, CursorFactory<Any> {
    /**
     * Builds the keyframe in a fixed order: the top-level rate and backoff values, then the
     * optional session block, the required features block and finally the expiry. A missing
     * "features" object makes getJSONObject throw JSONException, while every other key falls back
     * to a default.
     */
    @Throws(JSONException::class)
    override fun parse(holder: FlagValueSupplier, json: JSONObject): GradientKeyframe {
        // read settings
        json.optInt("settings_version", 0)
        // Seconds, used below only when "expires_at" is absent, so the default 3600 means the
        // keyframe expires one hour after parsing.
        val 缓存超时时间: Int = json.optInt("cache_duration", 3600)
        // These three backoff inputs pass unchanged into the keyframe in the order rate, base,
        // step; the defaults are 10.0 per minute, 1.2 and 60 seconds.
        val 每分钟按需K线上传率: Double = json.optDouble("on_demand_upload_rate_per_minute", 10.0)
        val K线上传基数: Double = json.optDouble("on_demand_backoff_base", 1.2)
        val K线上传步长: Int = json.optInt("on_demand_backoff_step_duration_seconds", 60)

        // Session.Builder

        val 设置项: GradientStopsInterpolator
        // Without a session object the limit stays at the default 8, because the else branch reads
        // from a new empty JSONObject; in both branches the second argument is false.
        if (json.has("session")) {
            val jsonSession = json.getJSONObject("session")

            val 崩溃采样个数上限 = jsonSession.optInt("max_custom_exception_events", 8)
            设置项 = GradientStopsInterpolator(崩溃采样个数上限, false)
        } else {
            val 崩溃采样个数上限 =  JSONObject().optInt("max_custom_exception_events", 8)
            设置项 = GradientStopsInterpolator(
                崩溃采样个数上限,
                false
            )
        }

        // read feature flags

        val jsonFeatures = json.getJSONObject("features")
        // Report collection defaults to on, while ANRs and build IDs default to off; the three
        // flags go to DeferrableSurfaceCloser in this order.
        val collectReports = jsonFeatures.optBoolean("collect_reports", true)
        val collectAnrs = jsonFeatures.optBoolean("collect_anrs", false)
        val collectBuildIds = jsonFeatures.optBoolean("collect_build_ids", false)

        val 功能特性 = DeferrableSurfaceCloser(
            collectReports,
            collectAnrs,
            collectBuildIds
        )

        // 设置时间戳
        val 超时时间戳时间: Long = if (json.has("expires_at")) {
            // An explicit absolute timestamp wins over the duration; optLong returns 0 when the
            // value cannot be read as a number.
            json.optLong("expires_at")
        } else {
            // Example: with the default 3600 seconds and a clock at 1,000,000 ms, this gives
            // 3,601,000 ms. The 1000L literal makes the multiplication happen in Long, so large
            // durations do not overflow Int.
            缓存超时时间 * 1000L + System.currentTimeMillis()
        }

        return GradientKeyframe(超时时间戳时间, 设置项, 功能特性,每分钟按需K线上传率,K线上传基数,K线上传步长)

    }

    /**
     * For the three guide values, the remote defaults match the defaults used when reading the
     * stored values. So an absent remote key combined with an empty store causes no write, and
     * repeating a call with unchanged config writes nothing.
     */
    override fun update(remoteConfig: RemoteConfig) {
        //FinderRemoteConfig 功能
        val appfinder_switch = remoteConfig.getLong2("finder_switch", 1.toInt().toLong())
        val finder_branch_guide_count = remoteConfig.getLong2(
            "finder_branch_guide_count",
            3.toInt().toLong()
        )
        val finder_branch_guide_interval =
            remoteConfig.getLong2("finder_branch_guide_interval", 1.toInt().toLong())
        val finder_branch_guide_cycle = remoteConfig.getLong2(
            "finder_branch_guide_cycle",
            7.toInt().toLong()
        )
        Logger.info(
            "FinderRemoteConfig",
            "AppFinder updateLocalConfig(): appFinderSwitch:$appfinder_switch" + ", limitCount:$finder_branch_guide_count" + ", interval:$finder_branch_guide_interval" + ", cycle:" + finder_branch_guide_cycle
        )

        // The switch is stored only when it differs and is 1 or 2; any other value, such as 0 or
        // 3, is logged as an error and the stored switch stays as it was.
        if (FinderConfig.getRemoteFinderSwitch() != appfinder_switch) {
            if (appfinder_switch == 1L || appfinder_switch == 2L) {
                // putLong takes the value first and the key second, as in every write in this
                // method.
                SearchPrefs.getPrefs().putLong(appfinder_switch, "remote_finder_switch")
            } else {
                Logger.error(
                    "FinderRemoteConfig",
                    "云控配置错误，客户端校验失败, appfinder_switch: $appfinder_switch"
                )
            }
        }

        // Example: with no stored count, getLong returns 3, so a remote value of 3 skips the
        // write, while a remote 5 stores 5 under this key.
        if (SearchPrefs.getPrefs().sharedPreferences.getLong("remote_branch_guide_count_limit_0x10007", 3L) != finder_branch_guide_count) {
            SearchPrefs.getPrefs().putLong(
                finder_branch_guide_count,
                "remote_branch_guide_count_limit_0x10007"
            )
        }

        if (SearchPrefs.getPrefs().sharedPreferences.getLong("remote_branch_guide_time_interval_0x10008", 1L) != finder_branch_guide_interval) {
            SearchPrefs.getPrefs().putLong(
                finder_branch_guide_interval,
                "remote_branch_guide_time_interval_0x10008"
            )
        }

        if (SearchPrefs.getPrefs().sharedPreferences.getLong("remote_branch_guide_reset_cycle_0x10009", 7L) != finder_branch_guide_cycle) {
            SearchPrefs.getPrefs().putLong(
                finder_branch_guide_cycle,
                "remote_branch_guide_reset_cycle_0x10009"
            )
        }
    }

    override fun c(num: Int): Boolean {

        return false
    }

    override fun i(num: Int): EncoderProfilesProxy? {
        return null
    }

    /**
     * Picks a value by type: each branch first calls get() on an h field, then reads and casts a
     * value. Types 24, 27 and 28 narrow a Long to Int with toInt, which keeps only the low 32
     * bits. Any type outside 23 to 28 falls through to the String branch.
     */
    override fun zza(): Any? {


        return when (type) {
            23 -> {
                L2_2.h.get()
                N2_2.a.a() as Long
            }
            24 -> {
                L2_2.h.get()
                (N2_2.m.a() as Long).toInt()
            }
            25 -> {
                j3_2.h.get()
                l3_2.b.a() as Boolean
            }
            26 -> {
                j3_2.h.get()
                l3_2.a.a() as Boolean
            }
            27 -> {
                I3_2.h.get()
                (K3_2.c.a() as Long).toInt()
            }
            28 -> {
                L2_2.h.get()
                (N2_2.k.a() as Long).toInt()
            }
            else -> {
                L2_2.h.get()
                N2_2.u.a() as String?
            }
        }
    }

    /**
     * A new empty list is made on every call, so callers never share entries.
     */
    override fun b(): Any? {
        return ArrayList<Any?>()
    }

    /**
     * Like b, this returns a fresh mutable list for each construction.
     */
    override fun construct(): Any {
        return ArrayList<Any?>()
    }

    /**
     * System.loadLibrary throws UnsatisfiedLinkError when the library cannot be found, so true is
     * returned only after a successful load.
     */
    override fun d(): Boolean {
        System.loadLibrary("jsijni")
        return true
    }

    /**
     * Milliseconds since boot, including deep sleep. Unlike wall-clock time it never jumps
     * backwards, so differences between two readings stay valid.
     */
    override fun a(): Long {
        return SystemClock.elapsedRealtime()
    }

    override fun createCursor(
        tx: Transaction,
        cursorHandle: Long,
        store: BoxStore?
    ): Cursor<Any> {
        // The unchecked cast lets a SearchAliasCursor serve as Cursor<Any>; the factory adds no
        // state of its own.
        return SearchAliasCursor(tx, cursorHandle, store) as Cursor<Any>
    }



    companion object {
        @JvmField
        var instance: AppFinderHelper? = null

        @Volatile
        @JvmField
        var cachedInstance: AppFinderHelper? = null

        /**
         * Both events receive the same location, the same source and seven experiment parameters.
         * Those parameters are read from SearchPrefs and AppSearchUtils separately for each event
         * at call time.
         */
        @JvmStatic
        fun logSearchClick(
            location: String,
            source: String?
        ) {
            BResultPageClickEvent("b_result_page_click").apply {
                putParam("location", location)
                // A null source is sent as an empty string rather than left out.
                putParam("source", source ?: "")

                // exp
                putParam("s_search_hint_switch", SearchPrefs.getSearchHintSwitch().toString())
                putParam("best_match_wait_time", SearchPrefs.getBestMatchWaitTime().toString())
                putParam("moreapps_sort_strategy", SearchPrefs.getMoreAppsSortStrategy().toString())
                putParam(
                    "search_country_language_strategy",
                    AppSearchUtils.getSearchCountryLanguageStrategy().toString()
                )
                putParam("exper_id", SearchPrefs.getHintExperId())
                putParam("real_searchbox_location", SearchPrefs.getRealSearchboxLocation().toString())
                putParam("searchbox_location", SearchPrefs.getSearchboxLocation().toString())
            }.report()

            InvalidQueryAdsClickEvent.sourceId.also {
                // If there is no search bar controller or no query, the query is an empty string.
                val query = SearchContainerHolder.getSearchBarController()?.query.orEmpty()
                // The query type is 1 for a normal query and 2 when TextFilter.isJunk flags it.
                val queryType = if (TextFilter.isJunk(query)) 2 else 1
                InvalidQueryAdsClickEvent("invalid_query_ads_click").apply {
                    putParam("location", location)
                    putParam("source", source ?: "")

                    // exp
                    putParam("s_search_hint_switch", SearchPrefs.getSearchHintSwitch().toString())
                    putParam("best_match_wait_time", SearchPrefs.getBestMatchWaitTime().toString())
                    putParam("moreapps_sort_strategy", SearchPrefs.getMoreAppsSortStrategy().toString())
                    putParam(
                        "search_country_language_strategy",
                        AppSearchUtils.getSearchCountryLanguageStrategy().toString()
                    )
                    putParam("exper_id", SearchPrefs.getHintExperId())
                    putParam("real_searchbox_location", SearchPrefs.getRealSearchboxLocation().toString())
                    putParam("searchbox_location", SearchPrefs.getSearchboxLocation().toString())

                    // Unlike the other values, this one is set through params rather than
                    // putParam, and it stays an Int.
                    params["query_type"] = queryType
                }.report()
            }
        }
    }
}
