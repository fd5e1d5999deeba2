/*
 * Refreshes per-app, per-query global intent scores in the local intent table. requestApi goes on
 * only when the cached direct (w8) or link (w9) APP weight flag is set, and then calls
 * checkDataConfig. handleResponse extracts downloadUrl and parseResponse feeds it to
 * downloadPBFile. insertToDB turns the protobuf list into IntentItemBean rows for installed
 * packages. checkUpdateTime shares the request-cycle preference with the category variant but
 * keeps its own timestamp key, which insertToDB writes after a non-empty insert.
 */
package com.mi.appfinder.ui.globalsearch.searchPage.sort.score.intent

import android.content.SharedPreferences
import android.text.TextUtils
import app.names.IntentItemFactory
import app.score.BaseRequestApi
import app.search.config2.SearchPrefs
import app.search.score.SearchScoreManager
import ads_mobile_sdk.MessageBuilders
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.SearchItemDbManager
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.bean.IntentFrom
import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.bean.IntentItemBean
import network.RetrofitHelper
import org.json.JSONObject
import logging.Logger
import java.io.InputStream

object IntentScoreRequestApi : BaseRequestApi() {
    const val TAG = "IntentScoreRequestApi"
    override fun getRequestUrl(): String = RetrofitHelper.SEARCH_INTENT_SCORE

    override fun getRequestBody(): String = ""

    override fun handleResponse(responseBody: String) {
        try {
            val jsonObject = JSONObject(responseBody)
            // A missing downloadUrl becomes an empty string, which parseResponse logs instead of
            // downloading.
            val url = jsonObject.optString("downloadUrl")
            parseResponse(url)
        } catch (e: Throwable) {
            MessageBuilders.logError("requestHotScore response exception: ", e.message, "BaseRequestApi")
        }
    }

    // 请求周期以天为单位
    override fun checkUpdateTime(): Boolean {
        val prefs = SearchPrefs.getPrefs()
        val lastUpdateTime =
            (prefs.sharedPreferences as SharedPreferences).getLong("intent_score_last_update_time_" + "localApp", 0)
        val requestCycle =
            (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("intention_request_cycle", 0)

        val currentTime = System.currentTimeMillis()
        // Same day-based rule as the category variant: cycle 0 never refreshes, and cycle 1 means
        // more than 86,400,000 ms since the last saved time.
        return requestCycle != 0 && currentTime - lastUpdateTime > requestCycle * 24L * 60 * 60 * 1000
    }

    override fun requestApi() {
        runCatching {
            // 开关结果缓存在 SearchScoreManager 中，只读取一次配置
            if (SearchScoreManager.globalDirectIntentOpen == null) {
                SearchScoreManager.globalDirectIntentOpen = SearchScoreManager.hasWeight("APP", "w8")
            }
            var isOpen = SearchScoreManager.globalDirectIntentOpen!!
            if (!isOpen) {
                // The w9 flag is resolved only when w8 is false, so globalLinkIntentOpen can stay
                // null while the direct flag is on.
                if (SearchScoreManager.globalLinkIntentOpen == null) {
                    SearchScoreManager.globalLinkIntentOpen = SearchScoreManager.hasWeight("APP", "w9")
                }
                isOpen = SearchScoreManager.globalLinkIntentOpen!!
            }

            if (!isOpen) {
                Logger.i(
                    TAG,
                    "requestIntentScore isGlobalDirectIntentOpen or isGlobalLinkIntentOpen is false"
                )
                // This is a non-local return from requestApi, since runCatching is inline, so
                // checkDataConfig is not reached.
                return
            }
            checkDataConfig()
        }.onFailure {
            MessageBuilders.logError("requestIntentScore exception: ", it.message, TAG)
        }
    }

    private fun parseResponse(url: String) {
        runCatching {
            if (!TextUtils.isEmpty(url)) {
                downloadPBFile(
                    url
                ) { stream ->
                    insertToDB(stream)
                }
            } else {
                Logger.i(TAG, "requestHotScore response downloadUrl is null")
            }
        }.onFailure {
            Logger.t(TAG, it)
        }
    }
    private fun insertToDB(stream: InputStream) {
        val list = IntentScoreProto.IntentScoreList.parseFrom(stream)
        val insertItems = arrayListOf<IntentItemBean>()

        list?.intentScoresList?.forEach { item ->

            val card = source
            val app = item.packageName
            val query = item.query
            // Packages that isLocalInstalledApp rejects are dropped; if none remain, nothing is
            // inserted and the timestamp is not advanced.
            val isInstall = isLocalInstalledApp(app)
            if (isInstall) {
                insertItems.add(
                    IntentItemFactory.create(
                        source = card,
                        packageName = app,
                        query = query,
                        intentFrom = IntentFrom.Global
                    ).apply {
                        // Scores are set on the created bean rather than passed to create, unlike
                        // gci in the category variant.
                        gid = item.directScore
                        gil = item.allLinkScore
                    }
                )
            }
        }
        if (insertItems.isNotEmpty()) {
            Logger.i(TAG, "requestHotScore response insertItems size: ${insertItems.size}")
            SearchItemDbManager.IntentItemDao.insertItems(insertItems)
            val currentTime = System.currentTimeMillis()
            // Writes the key checkUpdateTime reads, which restarts the cycle.
            SearchPrefs.getPrefs().putLong(
                currentTime,
                "intent_score_last_update_time_" + "localApp"
            )
        } else
            Logger.i(TAG, "requestHotScore response insertItems is empty")
    }
}
