/*
 * Singleton request handler for app hot-score data, built on BaseRequestApi. hotGroup is read once
 * from the "hot_strategy" preference (default 1) when the object initializes and is serialized as
 * the request body. requestApi goes on to checkDataConfig only when SearchScoreManager reports
 * weight "w2" for "APP". handleResponse reads downloadUrl from the JSON reply and passes it to
 * downloadPBFile with HotScoreFileMd5. Failures in either path are logged, not thrown.
 */
package hotsearch

import ads_mobile_sdk.MessageBuilders
import android.content.SharedPreferences
import android.text.TextUtils
import com.mi.appfinder.ui.globalsearch.searchPage.sort.score.hot.RequestBean
import json.ConfigStringUtil
import logging.Logger
import network.RetrofitHelper
import org.json.JSONObject
import app.search.config2.SearchPrefs
import app.score.BaseRequestApi
import app.search.score.SearchScoreManager

object HotScoreRequestApi : BaseRequestApi() {

    init {
        hotGroup =
            (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("hot_strategy", 1)
    }

    override fun checkUpdateTime(): Boolean {
        val lastUpdateTime = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences)
            .getLong("score_last_update_time_localApp", 0)
        val cycle = (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences)
            .getInt("hot_request_cycle", 0)
        // A cycle of 0, the default, disables refresh. Otherwise days become milliseconds: a cycle
        // of 3 gives 259,200,000 ms. An unset last update time of 0 makes any nonzero cycle due.
        if (cycle != 0 && System.currentTimeMillis() - lastUpdateTime > (cycle * 24L * 60 * 60 * 1000)) {
            return true
        }
        return false
    }

    override fun getRequestBody(): String {
        val bean = RequestBean(hotGroup)
        val data = ConfigStringUtil.stringify(bean)
        Logger.i("HotScoreRequestApi", "createAppPostBody: $data")
        // Throws if stringify returns null, since this method has no runCatching around it.
        return data!!.toString()
    }

    override fun getRequestUrl(): String {
        return RetrofitHelper.SEARCH_HEAT_SCORE
    }

    override fun requestApi() {
        runCatching {
            if (!SearchScoreManager.hasWeight("APP", "w2")) {
                Logger.i("HotScoreRequestApi", "requestHotScore: js config not open")
                // Leaves only the runCatching block, so a disabled config is logged as info, not
                // as a failure.
                return@runCatching
            }
            checkDataConfig()
        }.onFailure {
            MessageBuilders.logError("requestHotScore exception: ", it.message, "HotScoreRequestApi")
        }
    }

    override fun handleResponse(responseBody: String) {
        runCatching {
            val jsonObject = JSONObject(responseBody)
            val downloadUrl = jsonObject.optString("downloadUrl")
            if (TextUtils.isEmpty(downloadUrl)) {
                Logger.i("HotScoreRequestApi", "requestHotScore response exception: downloadUrl is empty")
                // runCatching is inline, so this return exits handleResponse itself; optString
                // yields "" for a missing key, which ends up here too.
                return
            }
            // The nested runCatching logs download failures, using their cause when there is one,
            // separately from JSON parsing failures, which the outer handler logs.
            runCatching {
                downloadPBFile(downloadUrl, HotScoreFileMd5)
            }.onFailure {
                Logger.logThrowable("HotScoreRequestApi", it.cause ?: it)
            }
        }.onFailure {
            MessageBuilders.logError("requestHotScore response exception: ", it.message, "HotScoreRequestApi")
        }
    }

}
