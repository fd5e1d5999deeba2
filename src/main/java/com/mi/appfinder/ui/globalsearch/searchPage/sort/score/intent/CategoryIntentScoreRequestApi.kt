/*
 * Refreshes per-query category intent scores in the local intent table. requestApi checks
 * SearchScoreManager.hasAppCategoryClicks() and then checkUpdateTime before calling requestScore.
 * handleResponse takes a response body and pulls out its downloadUrl. parseResponse passes that
 * URL to downloadPBFile, and insertToDB parses the resulting stream as a protobuf list into
 * IntentItemBean rows. A successful insert writes the timestamp that checkUpdateTime later reads,
 * so the two share one preferences key. Each stage catches and logs its own failures.
 */
package com.mi.appfinder.ui.globalsearch.searchPage.sort.score.intent

import android.content.SharedPreferences
import android.text.TextUtils
import app.card.CardCategory
import app.finder.dispatch.SearchSource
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

object CategoryIntentScoreRequestApi : BaseRequestApi() {
    const val LOCATION_CARD = "location_card"
    const val TAG = "CategoryIntentScoreRequestApi"
    override fun getRequestUrl(): String = RetrofitHelper.SEARCH_CATEGORY_INTENT_SCORE

    override fun getRequestBody(): String = ""

    override fun handleResponse(responseBody: String) {
        try {
            val jsonObject = JSONObject(responseBody)
            // optString yields an empty string when downloadUrl is absent, which parseResponse
            // treats as nothing to download.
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
            (prefs.sharedPreferences as SharedPreferences).getLong("intent_score_last_update_time_" + LOCATION_CARD, 0)
        val requestCycle =
            (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getInt("intention_request_cycle", 0)

        val currentTime = System.currentTimeMillis()
        // A cycle of 0, also the default when unset, disables refresh; with cycle 2 the threshold
        // is 2*24*60*60*1000 = 172,800,000 ms, and the 24L keeps the product in Long arithmetic.
        return requestCycle != 0 && currentTime - lastUpdateTime > requestCycle * 24L * 60 * 60 * 1000
    }

    override fun requestApi() {
        runCatching {
            val isOpen = SearchScoreManager.hasAppCategoryClicks()

            if (!isOpen) {
                Logger.i(
                    TAG,
                    "requestIntentScore isGlobalDirectIntentOpen or isGlobalLinkIntentOpen is false"
                )
                // runCatching is inline, so this return leaves requestApi itself and skips the
                // update check.
                return
            }
            if (checkUpdateTime()) requestScore()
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
        val list = CategoryIntentScoreProto.CategoryIntentScoreList.parseFrom(stream)
        val insertItems = arrayListOf<IntentItemBean>()

        list?.categoryIntentScoresList?.forEach { item ->

            val card = getSearchableSourceNameByReportName(item.locationCard) ?: ""
            Logger.i(TAG, "requestHotScore response card: $card")
            val query = item.query
            val gci = item.categoryDirectScore
            insertItems.add(
                IntentItemFactory.create(
                    source = card,
                    packageName = "",
                    query = query,
                    intentFrom = IntentFrom.Global,
                    gci = gci
                ).apply {
                    lastUpdateTime = System.currentTimeMillis()
                }
            )
        }
        // The last-update time is saved only after rows are inserted, so an empty file leaves the
        // old timestamp and the next due check tries again.
        if (insertItems.isNotEmpty()) {
            Logger.i(TAG, "requestHotScore response insertItems size: ${insertItems.size}")
            SearchItemDbManager.IntentItemDao.insertItems(insertItems)
            val currentTime = System.currentTimeMillis()
            SearchPrefs.getPrefs().putLong(
                currentTime,
                "intent_score_last_update_time_" + LOCATION_CARD
            )
        } else
            Logger.i(TAG, "requestHotScore response insertItems is empty")
    }

    // 根据上报名称查找对应的来源名称，找不到时返回原名称
    private fun getSearchableSourceNameByReportName(reportName: String): String? {
        // CardCategory is searched before SearchSource, so a reportName present in both resolves
        // to the CardCategory name.
        return CardCategory.entries.find { it.reportName == reportName }?.name
            ?: SearchSource.entries.find { it.reportName == reportName }?.name
            ?: reportName
    }
}
