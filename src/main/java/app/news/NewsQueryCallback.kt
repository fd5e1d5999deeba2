/*
 * Turns the raw feed response for one channel into a NewsDataResult and passes it to
 * resultCallback together with the original requestTime. Each failure path (empty body, null parse
 * result, a non-200 head code, missing data or a transport error) hands resultCallback to
 * ViewUtils.applyDefaultTimeout instead. The listener is notified before any parsing, on success
 * and on error alike. For requests without a category, the channel's empty mark in
 * NewsChannelManager is also updated.
 */
package app.news

import network.ApiCallback
import android.util.Log
import app.config2.CommonUtils
import logging.Logger
import app.util4.ViewUtils
import com.google.gson.Gson
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Doc
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.NewsDataResult
import network.RetrofitHelper
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import java.util.ArrayList

/** Handles the feed response of one news channel request. */
class NewsQueryCallback(
    val channel: String,
    val listener: RefreshListener?,
    val resultCallback: NewsDataCallback,
    val category: String?,
    val requestTime: Long,
) : ApiCallback<ResponseBody>() {

    override fun onSuccess(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        Logger.debug("NewsUtils", "queryHotNews success, response code: ${response.code()}")
        // Closes the timing that NewsUtils.queryHotNews started for this channel.
        NewsUtils.reportTimeSpent(channel)
        listener?.onRefresh()

        val body = response.body()?.source()
        // The body stream is read once into this string, which every later step uses.
        val bodyStr = body?.readUtf8()
        if (bodyStr.isNullOrEmpty()) {
            ViewUtils.applyDefaultTimeout(resultCallback)
            return
        }

        if (CommonUtils.isLocalLogcatEnabled()) {
            Log.i("NewsUtils", "request url: ${call.request()}, body: $bodyStr")
        }

        val result = Gson().fromJson(bodyStr, NewsDataResult::class.java)

        if (result == null) {
            ViewUtils.applyDefaultTimeout(resultCallback)
            return
        }
        // A missing head is accepted; only a present head whose code is not 200 is rejected.
        if (result.head != null && result.head.code != 200) {
            ViewUtils.applyDefaultTimeout(resultCallback)
            return
        }
        if (result.data == null) {
            ViewUtils.applyDefaultTimeout(resultCallback)
            return
        }

        if (result.data.docs.isNullOrEmpty()) {
            // An empty doc list still reaches onNewsData. For an uncategorised request the channel
            // is marked empty only while its switch is on; otherwise its mark is cleared.
            if (category.isNullOrEmpty()) {
                if (NewsChannelManager.isChannelSwitchOn(channel)) {
                    NewsChannelManager.markChannelEmpty(channel)
                } else {
                    NewsChannelManager.clearEmptyChannel(channel)
                }
            }
            resultCallback.onNewsData(result, requestTime)
        } else {
            NewsChannelManager.clearEmptyChannel(channel)
            Log.i("NewsUtils", "parser json success && list is not empty, size is: ${result.data.docs.size}")
            resultCallback.onNewsData(result, requestTime)

            // Report the impression beacons of the returned docs; failures are ignored.
            runCatching {
                // Runs after the data is delivered; runCatching keeps a failing cast or report
                // from escaping onSuccess.
                val docs: MutableList<Doc> =
                    if (result.data.docs.isEmpty()) ArrayList() else result.data.docs as MutableList<Doc>
                for (doc in docs) {
                    NewsUtils.reportImpressions(doc.filterBeacons("AVAILABLE"))
                }
            }
        }
    }

    override fun onError(call: Call<ResponseBody>, e: Throwable) {
        // Same empty-mark rule as an empty doc list, but the callback gets the default timeout
        // instead of data.
        listener?.onRefresh()
        ViewUtils.applyDefaultTimeout(resultCallback)
        if (category.isNullOrEmpty()) {
            if (NewsChannelManager.isChannelSwitchOn(channel)) {
                NewsChannelManager.markChannelEmpty(channel)
            } else {
                NewsChannelManager.clearEmptyChannel(channel)
            }
        }
        Logger.error("NewsUtils", "query new failure, error message: ${e.message}")
    }
}
