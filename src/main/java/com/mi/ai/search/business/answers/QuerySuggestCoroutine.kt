/*
 * Fetches autocomplete suggestions as XML for the query, with region and language, and collects
 * the data attribute of up to five suggestion elements. The list is published to lazyLiveData only
 * if the query still equals pendingQuery and the page state is not 3. If the page is not already
 * in state 2, it is switched to state 2 on the main thread first. The OkHttp call uses execute, so
 * it blocks the calling thread. Any exception is printed and swallowed, and then no state changes.
 */
package com.mi.ai.search.business.answers

import android.text.TextUtils
import app.config2.CommonUtils
import java.io.StringReader
import java.net.URLEncoder
import network.RetrofitHelper
import okhttp3.Request
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import app.ui.util.UiUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 请求输入联想列表数据
 *
 */
suspend fun AlteFenViewModel.querySuggestItemList(query: String?) {
    try {
        val url = String.format(
            "https://google.com/complete/search?output=toolbar&gl=%s&hl=%s&q=%s",
            CommonUtils.getRegion(), CommonUtils.getLanguage2(),
            query?.let { URLEncoder.encode(it, "UTF-8") }
        )
        UiUtils.logDebug(logTag, "querySuggestItemList Url : $url")
        val request = Request.Builder().run {
            url(url)
            build()
        }
        try {
            // use closes the response, including when the block returns early.
            RetrofitHelper.createClient().newCall(request).execute().use { response ->
                val responseToString = response.body?.string()
                // A null or empty body returns without touching the page state or the list.
                if (TextUtils.isEmpty(responseToString)) {
                    return
                }

                val parser = XmlPullParserFactory.newInstance().newPullParser()
                parser.setInput(StringReader(responseToString))
                var eventType = parser.eventType
                // Parsing stops once five suggestions are collected.
                val number = 5
                val newItemList = ArrayList<String>()
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    // 如果是开始标签，判断是否是 <suggestion> 标签
                    if (eventType == XmlPullParser.START_TAG && parser.name == "suggestion") {
                        // 提取 data 属性
                        val dataValue = parser.getAttributeValue(null, "data")!!
                        newItemList.add(dataValue)
                        if (newItemList.size == number) {
                            break
                        }
                    }
                    // 继续解析
                    eventType = parser.next()
                }
                // A reply for a query that is no longer pending is ignored, so a slow response
                // cannot overwrite newer input.
                if (TextUtils.equals(query, this.pendingQuery)) {
                    // Page state 3 suppresses suggestions entirely.
                    if (pageState.value != 3) {
                        if (pageState.value != 2) {
                            // The page state is LiveData: it is set on the main thread.
                            withContext(Dispatchers.Main) { setState(2) }
                        }
                        // postValue hands the list to the main thread, after the state switch
                        // above has completed.
                        lazyLiveData.postValue(newItemList)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

}
