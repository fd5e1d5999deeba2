/*
 * Handles the result of the channel-list request for NewsChannelManager. On failure it falls back
 * to the cached channels, drops entries without a name or id, passes the rest to the listener and
 * reports switch states. On success it decrypts and parses the body and removes one special
 * channel when its app is not installed. It may force every switch off, and it carries each
 * channel's switch over from the previous cache by id. It then notifies the listener, stores the
 * list as JSON with a timestamp in SearchPrefs and in channelCache, and reports switch states. An
 * empty body, an empty decryption result, unparsable JSON, a non-200 head code or an empty channel
 * list ends onSuccess without notifying the listener or writing any cache.
 */
package app.news

import network.ApiCallback
import android.util.Log
import app.config2.CommonUtils
import app.delegate.TaggedDelegate
import app.js.coroutine.AccessibilityUtils
import app.search.config2.SearchPrefs
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Channel
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.ChannelsResult
import report.AppReportHelper
import json.ConfigStringUtil
import network.RetrofitHelper
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import logging.Logger

/**
 * 新闻频道查询回调 - 处理频道接口的请求结果
 *
 * 功能说明：
 * - 请求失败时从缓存加载频道并通知监听器
 * - 请求成功时解析频道列表，按 bigo 安装状态过滤频道
 * - 按 id 从旧缓存恢复频道的 switch 状态
 * - 缓存最新的频道信息及时间戳，并上报 switch 状态
 *
 * 使用场景：新闻频道的初始化和更新
 */
class ChannelsQueryCallback(val listener: TaggedDelegate) : ApiCallback<ResponseBody>() {

    /**
     * API 请求失败处理
     *
     * @param call 失败的请求对象
     * @param t 异常信息
     */
    override fun onError(call: Call<ResponseBody>, t: Throwable) {
        try {
            Logger.error("NewsChannelManager", "query new failure, error message: " + t!!.message)
        } catch (e: Exception) {
            Logger.warn("NewsChannelManager", "log exception failed: " + e.message)
        }

        val cacheChannels = NewsChannelManager.loadChannelsFromCache()
        // The shared cache is replaced even when loading returns null, so after a failure
        // channelCache always reflects what is on disk.
        NewsChannelManager.channelCache = cacheChannels

        if (cacheChannels.isNullOrEmpty()) {
            // Null and empty caches both give the listener an empty list, so this path never hands
            // it null.
            listener.onChannelsLoaded(ArrayList<Channel>())
        } else {
            // 移除 id 或 name 为空的频道
            val validChannels = ArrayList(cacheChannels)
            // The removal runs on a copy, so channelCache still holds the unfiltered cached
            // entries while the listener gets only those with both a name and an id.
            val isInvalid = ChannelHistoryFunction(0)
            validChannels.removeIf { isInvalid.invoke(it) as Boolean }
            listener.onChannelsLoaded(validChannels)
        }
        // 上报switch状态
        NewsChannelManager.reportSwitchStates()
    }

    /**
     * API 请求成功处理
     *
     * @param call 请求对象
     * @param response 响应对象
     */
    override fun onSuccess(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        Logger.info("NewsChannelManager", "queryChannels success, response code: " + response!!.raw().code)
        val bodyString = response.body()?.source()?.let {
            AccessibilityUtils.peekBuffer(it).readUtf8()
        }

        // The listener is not called here, so it keeps whatever channels it was given before.
        if (bodyString == null || bodyString.isEmpty()) {
            return
        }
        val decrypted = RetrofitHelper.decryptResponse(bodyString, false)
        if (decrypted != null && !decrypted.isEmpty()) {
            if (CommonUtils.isLocalLogcatEnabled()) {
                Log.i("NewsChannelManager", "request url: " + call.request().toString() + ", body: " + decrypted)
            }

            val parse: ChannelsResult? = ConfigStringUtil.fromJson(ChannelsResult::class.java, decrypted)


            if (parse == null) {
                return
            }
            val head = parse.head
            // A missing head is accepted. Only a present head with a code other than 200 stops
            // processing.
            if (head != null && head.code != 200) {
                return
            }

            val channels = parse.channels
            // Empty is folded into null, so the single check below covers both cases.
            val channels1 = if (channels.isNullOrEmpty()) null else channels


            if (channels1 != null) {
                // Removals go into this copy because removing from channels1 while the for loop
                // iterates over it would throw ConcurrentModificationException.
                val channelsToKeep = ArrayList<Channel>(channels1)
                for (channel in channels1) {
                    if (channel.id == "bigo") {
                        var bigoState = NewsUtils.bigoInstalledState
                        // -1 means not yet checked; the install check runs once and the result is
                        // kept in NewsUtils for later responses.
                        if (bigoState == -1) {
                            // Any result from isAppInstalled other than 1 is stored as 0. Example:
                            // a return of 2 makes the state 0, and the channel is dropped in this
                            // and every later response.
                            bigoState = if (NewsUtils.isAppInstalled("sg.bigo.live") == 1) 1 else 0
                        }
                        NewsUtils.bigoInstalledState = bigoState
                        if (bigoState == 0) {
                            channelsToKeep.remove(channel)
                        }
                    }
                    // 检查是否需要禁用switch
                    if (AppReportHelper.shouldDisableSwitch()) {
                        // The forced switch-off happens before the restore loop below. That loop
                        // also checks shouldDisableSwitch, so a cached switch value cannot undo
                        // it.
                        channel.switch = false
                    }
                }

                // Read before this call writes the new list, so it holds the channels from the
                // previous successful response, or from disk.
                val cacheBeforeRestore = NewsChannelManager.loadChannelsFromCache()
                // 过滤掉 id 或 name 为空的频道
                val validList = ArrayList<Channel>()
                for (ch in channelsToKeep) {
                    // Same validity rule as ChannelHistoryFunction(0), applied here without
                    // logging.
                    if (ch.id.isNullOrEmpty() || ch.name.isNullOrEmpty()) continue
                    validList.add(ch)
                }
                val idFixed = ArrayList<Channel>(validList.size)
                for (channel in validList) {
                    // 按 id 匹配旧缓存中的频道并沿用其 switch 状态
                    if (cacheBeforeRestore != null) {
                        var matchedChannel: Channel? = null
                        // Linear scan where the first cached channel with an equal id wins.
                        // Channels with no match keep the switch value from the response.
                        for (oldChannel in cacheBeforeRestore) {
                            if (oldChannel.id == (channel.id)) {
                                matchedChannel = oldChannel
                                break
                            }
                        }
                        if (matchedChannel != null && !AppReportHelper.shouldDisableSwitch()) {
                            channel.switch = matchedChannel.switch
                        }
                    }
                    idFixed.add(channel)
                }

                try {
                    // A failure here is only logged, so the listener is still notified and the
                    // list is still cached.
                    NewsChannelManager.restoreSwitchStates(idFixed)
                } catch (e: Exception) {
                    // 异常时仅记录日志，不影响其他流程
                    Logger.warn("NewsChannelManager", e.message)
                }
                // 通知监听器更新数据
                listener.onChannelsLoaded(idFixed)

                // 缓存最新的频道信息
                val jsonString = ConfigStringUtil.toJson(idFixed)
                SearchPrefs.getPrefs().putString("last_channels_cache", jsonString)
                NewsChannelManager.channelCache = idFixed
                val currentTime = System.currentTimeMillis()
                SearchPrefs.getPrefs().putLong(currentTime, "last_channels_timestamp")

                // 上报switch状态
                NewsChannelManager.reportSwitchStates()


                // Logs the size of the parsed list before filtering, so it can be larger than the
                // list given to the listener.
                Logger.debug("NewsChannelManager", "parser json success && list is not empty, size is: " + channels1.size)
            }
        }
    }
}
