/*
 * Holds the news feed's network and navigation helpers together with shared mutable state kept in
 * this object. queryHotNews builds a signed feed request and stamps the channel's start time in
 * channelTimers, and reportTimeSpent reads that time when NewsQueryCallback gets a success. The
 * tracking helpers accept only http or https urls and run each report on ThreadPools.ioExecutor.
 * openNewsTarget reports the click url, then tries a deeplink and, only if that fails, a store
 * link. Package lookups return 1 or 0, and some results are cached in fields that start at -1.
 */
package app.news

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import android.webkit.WebSettings
import app.cache.base.SSearchPageRequestEvent
import app.config2.CommonUtils
import app.finder.startup.AppContext
import app.imagesearch.DeferredTask
import logging.Logger
import app.search.config2.SearchPrefs
import app.task.HideAppsHelper
import app.thread2.ThreadPools
import app.util.AnonymousIdProvider
import app.util7.SystemUiUtils
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.TrackInfo
import device.info.DeviceInfoHelper
import news.flatbuffers.NewsTrackTask
import network.RetrofitHelper
import network.SignedRequestBuilder
import java.util.LinkedHashMap
import java.util.UUID

object NewsUtils {

    /**
     * Keyed by channel name; each channel reuses one RequestTime across requests, so only its
     * latest start time is kept.
     */
    val channelTimers = LinkedHashMap<String, RequestTime>()

    fun reportTimeSpent(channel: String) {
        val timer = channelTimers[channel] ?: return
        // A start time of 0 means no request was timed, and nothing is reported.
        if (timer.startTime != 0L) {
            timer.contentReturnTime = System.currentTimeMillis()
            val totalRequestTime = System.currentTimeMillis() - timer.startTime
            // Skips reporting when the clock moved back between start and now and the duration
            // came out negative.
            if (totalRequestTime < 0L) return
            SSearchPageRequestEvent().apply {
                putParam("channel_type", channel)
                putParam("content_request_time", totalRequestTime.toString())
            }.report()
        }
    }

    @JvmStatic
    fun shouldShowTiktok(type: Int, def: Boolean): Boolean {
        // Type 2 forces showing; any type other than 2 or 3 returns def unchanged.
        return when (type) {
            2 -> true
            // Hidden only when TikTok was never shown and the default is to show it.
            3 -> SearchPrefs.getPrefs().sharedPreferences.getBoolean("tiktok_ever_shown", false) || !def
            else -> def
        }
    }

    fun reportTrackUrls(eventType: Int, trackInfoList: List<TrackInfo>?, isImpression: Boolean) {
        if (trackInfoList.isNullOrEmpty()) return
        Log.i("NewsUtils", "start request track urls ${trackInfoList.size}")

        for (trackInfo in trackInfoList) {
            val url = trackInfo.url
            if (url.isNullOrEmpty()) {
                Log.w("NewsUtils", "track url is null!")
                // Each check returns rather than continues, so the first entry with no url, a
                // non-http url or no data ends the loop and later entries are not sent.
                return
            }

            if (!isHttpUrl(url)) {
                Log.w("NewsUtils", "track url is illegal!")
                return
            }

            val postData = trackInfo.data
            if (postData.isNullOrEmpty()) {
                Log.w("NewsUtils", "post data is null!")
                return
            }
            Logger.debug("NewsUtils", "newsImpTrackOrClick, url: ${trackInfo.url} , data: ${trackInfo.data}")

            // Each valid entry becomes its own task on the IO pool, and this method does not wait
            // for them.
            ThreadPools.ioExecutor.execute(
                NewsTrackingTask(postData, eventType, url, isImpression)
            )
        }
    }

    /** Reports the given impression tracking urls; stops at the first empty or non-http url. */
    fun reportImpressions(urls: List<String>?) {
        if (urls.isNullOrEmpty()) return
        Log.i("NewsUtils", "start request track urls ${urls.size}")
        for (url in urls) {
            if (url.isNullOrEmpty()) {
                Log.w("NewsUtils", "track url is null!")
                return
            }
            if (!isHttpUrl(url)) {
                Log.w("NewsUtils", "track url is illegal!")
                return
            }
            Logger.debug("NewsUtils", "newsImpTrackOrClick, url: $url")
            ThreadPools.ioExecutor.execute(NewsTrackTask(url, 1))
        }
    }

    fun queryHotNews(
        channel: String,
        refreshInSession: Int,
        nextPageUrl: String?,
        listener: RefreshListener?,
        resultCallback: NewsDataCallback,
        category: String?,
        requestTime: Long,
        extraParams: Map<String, String>?,
    ) {
        // Until the agreement is accepted, no request is sent and no callback is invoked.
        if (!SearchPrefs.isAgreementAccepted()) {
            Logger.debug("NewsUtils", "privacy is not agreed!")
            return
        }
        Logger.debug("NewsUtils", "queryHotNews start load, channel = $channel, category = $category")

        // Only uncategorised requests clear the empty mark, which matches the cases where
        // NewsQueryCallback sets it.
        if (category.isNullOrEmpty()) {
            NewsChannelManager.clearEmptyChannel(channel)
        }

        val baseMap = DeviceInfoHelper.getInfoParams(AppContext.context)
        val baseParams = baseMap.toMutableMap()
        // Page size per channel: two fixed values, and preference-backed counts that default to 10
        // and 9 when unset.
        val count = when (channel) {
            "tiktok_word" -> SearchPrefs.getPrefs().sharedPreferences.getInt("pref_hot_keys_first_loading_number", 10)
            "bigo" -> 80
            "game" -> 20
            else -> SearchPrefs.getPrefs().sharedPreferences.getInt("pref_feed_first_loading_number", 9)
        }

        baseParams["count"] = count.toString()
        baseParams["channel"] = channel
        baseParams["refreshInSession"] = refreshInSession.toString()

        // The "popular" category is sent without a cid, the same as an empty category.
        if (!category.isNullOrEmpty() && !category.equals("popular")) {
            baseParams["cid"] = "$category"
        }

        // Replaces the count chosen above with 10 for "tiktok_word" video requests, unless
        // extraParams sets count again.
        if ("tiktok_word".equals(channel) && "video" == category) {
            baseParams["count"] = "10"
        }

        if (!nextPageUrl.isNullOrEmpty()) {
            baseParams["nextPageUrl"] = "$nextPageUrl"
        }

        // Applied last, so an extra entry overwrites any key set above, including count, channel
        // or cid.
        if (extraParams != null) {
            for ((key, value) in extraParams) {
                baseParams[key] = value
            }
        }

        // Do traceId
        val traceId = UUID.randomUUID().toString().replace("-", "")
        // A random UUID with its dashes removed, giving 32 hex characters per request.
        baseParams["traceId"] = traceId

        // Records the start time that reportTimeSpent subtracts from; an existing entry is updated
        // in place rather than replaced.
        if (channelTimers[channel] == null) {
            channelTimers[channel] = RequestTime(System.currentTimeMillis())
        } else {
            channelTimers[channel]!!.startTime = System.currentTimeMillis()
        }

        val uaMap = mapOf("User-Agent" to WebSettings.getDefaultUserAgent(AppContext.context))
        // The signer's plain text is the anonymous id for "purun_live" and the getGaid value for
        // every other channel.
        val plainText = if (channel == "purun_live") AnonymousIdProvider.INSTANCE.getAnonymousId() else CommonUtils.getGaid()
        val builder = SignedRequestBuilder(RetrofitHelper.baseUrl)
        builder.secret = "YOUR_APP_SECRET"
        builder.aesKey = "YOUR_AES_KEY"
        builder.plainText = plainText
        builder.addParams(baseParams)
        val request = builder.build()
        val callback = NewsQueryCallback(
            channel, listener, resultCallback, category,
            requestTime,
        )
        // The service is initialised before use, and NewsQueryCallback handles the response
        // asynchronously.
        RetrofitHelper.initService()
        RetrofitHelper.service.fetchFeeds(request.url.toString(), uaMap).enqueue(callback)
    }

    fun openNewsTarget(
        context: Context,
        deeplink: String?,
        clickUrl: String?,
        storeLink: String?,
        channel: String?,
        eventType: Int
    ) {
        // The click is reported before any navigation, whether or not a link later opens.
        if (!clickUrl.isNullOrEmpty()) {
            if ("tiktok_word" == channel) {
                val task = DeferredTask(eventType, 14, clickUrl)
                ThreadPools.ioExecutor.execute(task)
            } else {
                ThreadPools.ioExecutor.execute(NewsTrackTask(clickUrl, 1))
            }
        }

        var success = false
        if (!deeplink.isNullOrEmpty()) {
            if ("tiktok_word" == channel) {
                val packageNames = listOf("com.zhiliaoapp.musically", "com.ss.android.ugc.trill")
                val deepLinkIntent = Intent(Intent.ACTION_VIEW)
                deepLinkIntent.setData(Uri.parse(deeplink))
                deepLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Packages are tried in list order. A package that is not installed is skipped,
                // and an installed one that cannot handle the link falls through to the next.
                for (pkg in packageNames) {
                    try {
                        context.packageManager.getPackageInfo(pkg, 0)
                    } catch (e: PackageManager.NameNotFoundException) {
                        continue
                    }

                    try {
                        // try deepLink directly
                        deepLinkIntent.setPackage(pkg)
                        context.startActivity(deepLinkIntent)
                        success = true
                        break
                    } catch (e: android.content.ActivityNotFoundException) {
                        // 应用没有处理deeplink
                        Logger.warn("NewsUtils", "isAppInstalled but no app can handel the deeplink")
                    }
                }
            } else {
                success = startDeeplink(context, deeplink)
            }
        }

        Log.i("NewsUtils", "start deeplink: $success")
        // A store link is tried only when no deeplink opened, which includes an empty deeplink.
        if (success) {
            return
        }

        if (!storeLink.isNullOrEmpty()) {
            if ("tiktok_word" == channel) {
                val packages = listOf("com.xiaomi.mipicks", "com.android.vending")
                val storeIntent = Intent(Intent.ACTION_VIEW)
                storeIntent.setData(Uri.parse(storeLink))
                storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Each store package is tried in order with the same intent, and the first that
                // starts ends the loop.
                for (pkg in packages) {
                    try {
                        storeIntent.setPackage(pkg)
                        context.startActivity(storeIntent)
                        success = true
                        break
                    } catch (e: android.content.ActivityNotFoundException) {
                        // 应用市场不存在
                        Logger.verbose("NewsUtils", "startStoreLinkForWorldCup: $pkg not found, try next")
                    }
                }

                if (!success) {
                    Logger.warn("NewsUtils", "startStoreLinkForWorldCup: no available store app for storeLink=$storeLink")
                }
            } else {
                success = startDeeplink(context, storeLink)
            }
        }

        Log.i("NewsUtils", "start storeLink: $success")
        if (!success) {
            Log.e("NewsUtils", "no available link!")
        }
    }

    @JvmStatic
    fun startDeeplink(context: Context, deeplink: String): Boolean {
        // Only ActivityNotFoundException becomes false. The intent names no package, so any
        // matching handler may open it.
        return try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setData(Uri.parse(deeplink))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            Log.e("NewsUtils", "startByDeeplink ActivityNotFoundException", e)
            false
        }
    }

    fun isHttpUrl(url: String): Boolean {
        return url.startsWith("http://", false) || url.startsWith(
            "https://",
            false
        )
    }

    var tiktokInstalledState: Int = -1
    var secondaryState: Int = -1
    var tertiaryState: Int = -1

    fun isTiktokInstalled(): Int {
        // -1 means not yet checked. After the first call the cached 1 or 0 is returned, so a later
        // install or removal is not seen unless the field is reset.
        if (tiktokInstalledState == -1) {
            tiktokInstalledState = if ((isAppInstalled("com.zhiliaoapp.musically") == 1) ||
                (isAppInstalled("com.ss.android.ugc.trill") == 1)
            ) 1 else 0
        }
        return tiktokInstalledState
    }

    /** isAppInstalled of Bigo Live (sg.bigo.live) once the channel list has looked it up; -1 before. */
    @JvmField
    var bigoInstalledState = -1

    /** isAppInstalled of the SMS app (com.android.mms) once a click has looked it up; -1 before. */
    @JvmField
    var mmsInstalledState = -1

    fun isAppInstalled(packageName: String?): Int {
        val context: Context = AppContext.context
        val gestureNavEnabled = SystemUiUtils.gestureNavEnabled
        try {
            val packageInfo = context.packageManager.getPackageInfo(
                packageName,
                PackageManager.MATCH_DIRECT_BOOT_AWARE or PackageManager.MATCH_DIRECT_BOOT_UNAWARE
            )
            // 先将内置应用中隐藏的应用移除，再判断是否已安装该应用
            if (packageInfo != null && !HideAppsHelper.hiddenPackages.contains(packageName)) {
                return 1
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return 0
    }
}
