/*
 * Runs as a coroutine body that waits delayMillis, then builds and sends a signed app-search
 * request for keyword and delivers the parsed results through a MixedUiHelper. Query parameters go
 * into commonMap, while device, user, app and store-version details plus one impression request
 * make up the JSON POST body. The reply is parsed with Gson and cut to maxCount entries. Ad
 * entries get their display fields from their embedded ad JSON, and every entry is highlighted
 * against keyword before the list is converted and delivered. Exceptions from the request and
 * parsing are caught and logged, not rethrown.
 */
package app.dorrinia

import ads_mobile_sdk.MessageBuilders
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.util.DisplayMetrics
import app.config2.CommonUtils
import app.config2.DensityUtil
import app.config2.SystemUtil
import app.dispatch2.MultiTypeDispatcher
import logging.Logger
import device.info.DeviceInfoHelper
import app.search.config2.SearchPrefs
import service.GlobalSearchService
import app.registry.ServiceRegistry
import app.ad.AdCache
import app.util3.CommonUtils.getAppVersionCode
import com.google.gson.Gson
import com.mi.appfinder.appstore.online.AppAdInfo
import com.mi.appfinder.appstore.online.DorriNiaAppResponse
import com.mi.appfinder.common.utils.BoldTypefaceSpan
import io.sentry.MixedUiHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import network.RetrofitHelper
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements suspend (CoroutineScope) -> Unit, so an instance can be passed directly as a
 * coroutine block; the scope argument is never read.
 */
class DorriNiaAppJob(
    private val delayMillis: Long,
    private val dorriNiaAppManager: DorriNiaAppManager,
    private val keyword: String,
    private val maxCount: Int,
    private val gaid: String,
    private val searchTagId: String,
    private val multiTypeDispatcher: MultiTypeDispatcher
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope)
    {
        // The wait comes before any work, so cancelling the coroutine during it makes delay throw
        // and no request is sent.
        delay(delayMillis)
        val applicationContext = dorriNiaAppManager.mContext
        val helper = MixedUiHelper(10, dorriNiaAppManager, multiTypeDispatcher, false)
        //负责处理获取数据成功后，结果的prepare。
        val start=AdCache('\u0000',7)
        start.extra = Color.parseColor("#FFFFFF")
        start.payload = BoldTypefaceSpan(applicationContext)
        Logger.i("DorriNiaAppManager", "Job exec load keyword=$keyword")

        // When the service is not registered, the experiment code becomes 0 and the sort strategy
        // falls back to 1.
        val globalSearchService = ServiceRegistry.services[GlobalSearchService::class.java] as GlobalSearchService?
        val hasExp1 = if(globalSearchService == null) 0 else SearchPrefs.getSeAdTestCode()

        //公共字段填充。
        var start_time = System.currentTimeMillis()
        // Copied into a mutable map so the locale, version and sort entries below can be added
        // without changing the helper's map.
        val commonMap = DeviceInfoHelper.getInfoParams(applicationContext).toMutableMap()
        val language = CommonUtils.getLanguage2()
        // The locale is initialized only if it has not been already, so that CommonUtils.region is
        // set before it is read.
        if (!CommonUtils.localeInitialized) CommonUtils.initLocale()
        commonMap["locale"] = language + "_" + CommonUtils.region
        commonMap["miuiVersionCode"] = SystemUtil.getSystemProperty("ro.miui.ui.version.code", "")
        commonMap["androidSdkVersion"] = Build.VERSION.SDK_INT.toString()
        // An empty searchTagId always gives "4". Otherwise the value is "1" when the service is
        // missing, or the strategy stored in SearchPrefs; for example, a tag "x" with no service
        // gives "1".
        commonMap["sort_strategy"] = if (searchTagId.isEmpty()) "4" else (if (globalSearchService == null) 1 else SearchPrefs.getMoreAppsSortStrategy()).toString()

        //添加POST Body
        val device = JSONObject()
        val metrics: DisplayMetrics = DensityUtil.displayMetrics
        val root = JSONObject()
        device.put("screenWidth", metrics.widthPixels)
        device.put("screenHeight", metrics.heightPixels)
        device.put("device", Build.DEVICE)
        device.put("model", Build.MODEL)
        device.put("androidVersion", Build.VERSION.SDK_INT)
        device.put("miuiVersion", SystemUtil.getSystemProperty("ro.miui.ui.version.code", ""))
        device.put("miuiVersionName", SystemUtil.getSystemProperty("ro.miui.ui.version.name", ""))
        device.put("make", "examplecorp")
        device.put("isInter", true)
        device.put("os", "android")
        root.put("deviceInfo", device)

        val userInfo = JSONObject()
        val userLanguage = CommonUtils.getLanguage2()
        if (!CommonUtils.localeInitialized) CommonUtils.initLocale()
        val user_local = userLanguage + "_" + CommonUtils.region
        userInfo.put("locale", user_local)
        userInfo.put("language", CommonUtils.getLanguage2())
        userInfo.put("country", CommonUtils.country)
        userInfo.put("networkType", com.bumptech.glide.c_2.networkTypeName(applicationContext))
        userInfo.put("connectionType", com.bumptech.glide.c_2.networkSubtypeName(applicationContext))
        userInfo.put("ua", "")
        userInfo.put("serviceProvider", "")
        userInfo.put("gaid", gaid)
        root.put("userInfo", userInfo)

        val appInfo = JSONObject()
        appInfo.put("packageName", applicationContext.packageName)
        appInfo.put("version", applicationContext.getAppVersionCode(applicationContext.packageName))
        root.put("appInfo", appInfo)

        val appsVersionInfo = JSONObject()
        appsVersionInfo.put("googleplayVersion", applicationContext.getAppVersionCode("com.android.vending"))
        appsVersionInfo.put("mimarketVersion", applicationContext.getAppVersionCode("com.xiaomi.mipicks"))
        root.put("appsVersionInfo", appsVersionInfo)

        val adsParams = JSONArray()
        val adsCountAndTagId = JSONObject()
        // tagId is sent only when searchTagId is non-empty, while adsCount is always 1.
        if (!TextUtils.isEmpty(searchTagId)) adsCountAndTagId.put("tagId", searchTagId)
        adsCountAndTagId.put("adsCount", 1)
        adsCountAndTagId.put("query", keyword)
        val adsParams1 = JSONObject()
        adsParams1.put("mediaExpIds", hasExp1)
        adsCountAndTagId.put("context", adsParams1)
        // impRequests always holds exactly one request object.
        adsParams.put(adsCountAndTagId)
        root.put("impRequests", adsParams)

        val adsParamsStr = root.toString()
        Logger.i("DorriNiaAppManager", "postBody: $adsParamsStr")

        try {
            // The URL, the query map, gaid and the serialized body are all passed to the signed
            // request.
            val response = RetrofitHelper.requestSignedOrdered(RetrofitHelper.appSearchUrl, commonMap, gaid, adsParamsStr)
            Logger.i("DorriNiaAppManager", "Online Rec Apps Keyword=$keyword requestFromServer response: $response")
            start_time = System.currentTimeMillis()
            // A blank response or a null parse delivers nothing at all, unlike an empty server
            // list, which delivers an empty result.
            if (!TextUtils.isEmpty(response)) {
                val resp = Gson().fromJson(response, DorriNiaAppResponse::class.java)
                if (resp != null) {
                    resp.expId
                    val infos = resp.list
                    if (infos != null && infos.isNotEmpty()) {
                        //取List前 n 条数据
                        val infosNew = ArrayList(infos.take(maxCount))
                        for (info in infosNew) {
                            // Entries with doc_type 0 carry ad JSON in adInfo; each copied field
                            // falls back to "" when the parsed ad lacks it.
                            if (info.doc_type == 0) {
                                //如果是广告数据
                                info.adAppInfo = Gson().fromJson(info.adInfo, AppAdInfo::class.java)
                                info.display_name = if (info.adAppInfo?.title !=null) info.adAppInfo?.title else ""
                                info.display_name_raw = if (info.adAppInfo?.title !=null) info.adAppInfo?.title else ""
                                info.icon = if (info.adAppInfo?.iconUrl != null) info.adAppInfo?.iconUrl else ""

                                info.rating = if (info.adAppInfo?.appRatingScore != null) info.adAppInfo?.appRatingScore else ""
                                info.package_name = if (info.adAppInfo?.packageName != null) info.adAppInfo?.packageName else ""
                            }

                            // Runs for every entry, ad or not, after the ad fields are filled, so
                            // the ad title is already in display_name.
                            start.highlightMatch(keyword, info)
                        }
                        // An empty trimmed list, for example with maxCount 0, is not delivered.
                        if (infosNew.isNotEmpty()) {
                            helper.deliverSearchResults(keyword, AdCache.convertAppInfos(infosNew))
                        }
                    } else {
                        // A null or empty server list is delivered as an explicit empty result for
                        // keyword.
                        helper.deliverSearchResults(keyword,emptyList<Any?>())
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            e.message

            // Only the exception message is passed on, so the stack trace appears only through
            // printStackTrace.
            MessageBuilders.logError("Request FAIL Reason: ", e.message, "DorriNiaAppManager")
        }

    }
}
