/*
 * Fetches remote feature configuration once the A/B test client reports it is ready, and stores it
 * in local preferences. The class is registered as an ABTest init listener. onInitCompleted builds
 * a map of device, locale, OS and app-version parameters and requests a batch of remote config
 * entries with it. It then writes each non-null entry under a channel-prefixed key. If the
 * holder's abTest is null when the listener fires, nothing is fetched or saved.
 */
package app.featureconfig

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.util.ArrayMap
import app.config2.CommonUtils
import kotlin.Pair
import app.prefs.FallbackPrefs
import app.ui.util.UiUtils
import com.xiaomi.abtest.ABTest

class FeatureConfigManager(
    private val context: Context,
    private val channel: String,
) : ABTest.OnInitListener {

    override fun onInitCompleted() {
        UiUtils.logDebug("FeatureConfigManager","fetchRemoteFeatureConfig onInitCompleted")
        val batchCustomParam = ArrayMap<String, String>()
        batchCustomParam["channel"] = channel
        batchCustomParam["region"] = CommonUtils.getRegion()
        batchCustomParam["language"] = CommonUtils.getLanguage2()
        batchCustomParam["rom_code"] = Build.VERSION.INCREMENTAL
        batchCustomParam["device_market_name"] = CommonUtils.getMarketName()
        batchCustomParam["device_name"] = Build.DEVICE
        batchCustomParam["android_version"] = Build.VERSION.RELEASE
        batchCustomParam["os_version"] = CommonUtils.getOsVersionName()
        // The package info is read twice. Any failure is logged, and both version fields fall back
        // to empty strings so the request is still sent.
        val (appVName, appVCode) = try {
            Pair(
                context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "",
                context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode.toString()
            )
        } catch (error: Throwable) {
            Result.failure<Pair<String, String>>(error).exceptionOrNull()?.let { UiUtils.logErrorWithException("FeatureConfigManager","getAppInfo error", it) }
            Pair("", "")
        }
        batchCustomParam["app_version_name"] = appVName
        batchCustomParam["app_version_code"] = appVCode
        val batchRemoteConfig = AbTestHolder.abTest?.doGetBatchRemoteConfigInfo("IIB-AISearch(Singapore)", batchCustomParam)
        batchRemoteConfig?.forEach { (name, abTestRemoteConfigInfo) ->
            if (abTestRemoteConfigInfo.`val` != null) {
                val value = abTestRemoteConfigInfo.`val`
                // Keys are scoped by channel, so channel "home" and entry "voice_input_switch"
                // give "home_voice_input_switch". The same entry from another channel does not
                // overwrite it.
                val key = "${channel}_$name"
                UiUtils.logDebug("FeatureConfigManager","saveFeatureConfig: $key, $value")
                // Each branch writes to the session preferences, or to the fallback store when
                // those are null, using apply so the write is not awaited. Values of any other
                // type are logged and dropped.
                when (value) {
                    is Long -> (PrefsRegistry.session.preferences as SharedPreferences? ?: PrefsRegistry.session.fallbackPreferences as FallbackPrefs).edit().putLong(key, value).apply()
                    is Int -> (PrefsRegistry.session.preferences as SharedPreferences? ?: PrefsRegistry.session.fallbackPreferences as FallbackPrefs).edit().putInt(key, value).apply()
                    is Boolean -> (PrefsRegistry.session.preferences as SharedPreferences? ?: PrefsRegistry.session.fallbackPreferences as FallbackPrefs).edit().putBoolean(key, value as Boolean).apply()
                    is String -> (PrefsRegistry.session.preferences as SharedPreferences? ?: PrefsRegistry.session.fallbackPreferences as FallbackPrefs).edit().putString(key, value as String).apply()
                    else -> UiUtils.logError("FeatureConfigManager","saveFeatureConfig unknown type: $key, $value")
                }
            }
        }
    }
}
