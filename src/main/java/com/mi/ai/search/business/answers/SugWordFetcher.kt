/*
 * Fetches input suggestion words on the IO dispatcher and caches them. It signs a request built
 * from the device params and the channel, decrypts the response, parses it as a JSON list of
 * strings, and stores the list as JSON under ai_answer_sug. Failures inside the try end in a log
 * line, and nothing is stored.
 */
package com.mi.ai.search.business.answers

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import config.AnswerConfig
import device.info.DeviceInfoHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.RetrofitHelper
import network.SignedRequestBuilder
import prefs.AnswerPrefs
import app.ui.util.UiUtils

internal object SugWordFetcher {

    suspend fun fetch() = withContext(Dispatchers.IO) {
        val params = DeviceInfoHelper.getInfoParams(AnswerConfig.context)
        // This cast sits outside the try, so a missing config or one of another type throws to the
        // caller.
        params["channel"] = (ConfigHolder.geminiConfig as AnswerConfig).getChannel()
        try {
            val url = RetrofitHelper.sugWordsUrl
            var result: String? = null
            // An empty URL or an empty param map skips the request and leaves result null.
            if(!TextUtils.isEmpty(url) && !params.isEmpty()){
                val flag = false
                try{
                    val builder = SignedRequestBuilder(url)
                    builder.secret = "YOUR_APP_KEY"
                    builder.addParams(params)
                    builder.plainText = null
                    builder.aesKey = "YOUR_16_CHAR_KEY"
                    builder.setBody("")
                    val request = builder.build()
                    val encryptedResponse = RetrofitHelper.executeForString(request)
                    if(!TextUtils.isEmpty(encryptedResponse)){
                        result = RetrofitHelper.decryptResponse(encryptedResponse, flag)
                    }
                }catch (e: Exception){}
            }
            if (result == null) {
                UiUtils.logError("AlteFenInputSugUtils", "getSugWord response is null")
                return@withContext
            }
            val type = object : TypeToken<List<String?>>() {}.type
            // Malformed JSON throws here, and the outer catch logs it.
            val assistSugList: List<String?> =
                Gson().fromJson(result, type)
            UiUtils.logDebug("AlteFenInputSugUtils", "getSugWord response is $assistSugList")
            // Serialising again stores the parsed list in Gson's own format rather than the raw
            // response text.
            val sugString = Gson().toJson(assistSugList)
            AnswerPrefs.instance.putPreferenceString("ai_answer_sug", sugString)
        } catch (e: Exception) {
            UiUtils.logError("AlteFenInputSugUtils", "getSugWord error: ${e.message}")
        }
    }
}
