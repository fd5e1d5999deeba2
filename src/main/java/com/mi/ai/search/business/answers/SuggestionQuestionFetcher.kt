/*
 * Fetches suggested questions on the IO dispatcher. A signed POST with the device params, channel
 * and token sends a JSON body that asks for type 2, grounding status 3 and the configured model.
 * The cueList in the response is compared as a string with the cached copy. It is written only
 * when it is non-empty and different, and writing it also resets the stored click info.
 */
package com.mi.ai.search.business.answers

import com.google.gson.Gson
import config.AnswerConfig
import device.info.DeviceInfoHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger
import network.RetrofitHelper
import org.json.JSONObject
import prefs.AnswerPrefs
import app.ui.util.UiUtils
import java.util.LinkedHashMap

internal object SuggestionQuestionFetcher {

    /**
     * Requests suggested questions and stores the whole [cueList] JSON array
     * from the response when it differs from the cached one.
     */
    suspend fun fetch() = withContext(Dispatchers.IO) {
        val params = DeviceInfoHelper.getInfoParams(AnswerConfig.context)
        // A null config leaves the channel and token null and the model 0, instead of throwing.
        val thisConfig = ConfigHolder.geminiConfig as AnswerConfig?
        params["channel"] = thisConfig?.getChannel()
        val postBody: MutableMap<String, Any> = LinkedHashMap()
        postBody["type"] = 2
        postBody["groundingStatus"] = 3
        val model = thisConfig?.getSettings()?.model ?: 0
        // Model 0 is sent when no settings are available.
        postBody["model"] = model

        val postBodyJson: String = Gson().toJson(postBody)

        UiUtils.logDebug("AlteFenInputSugUtils", "generateSuggestionQuestion: postBody $postBodyJson")

        try {
            val requestUrl = RetrofitHelper.aiChatCueUrl
            val response: String? = RetrofitHelper.requestSigned(requestUrl, params, thisConfig?.getToken(), postBodyJson)
            UiUtils.logDebug("AlteFenInputSugUtils", "generateSuggestionQuestion: type:[2] result: $response")
            if (response == null) {
                UiUtils.logError("AlteFenInputSugUtils", "getSugWord response is null")
                return@withContext
            }
            val stringResponse = JSONObject(response)
            // Throws when cueList is missing or is not an array; the catch below logs it, and
            // nothing is stored.
            val jsonArray = stringResponse.getJSONArray("cueList")
            val cutListJsonString: String = jsonArray.toString()
            val prefs = AnswerPrefs.instance
            // The empty default means that any non-empty list counts as new on the first run.
            val cacheQuestion = prefs.getPreferenceString("ai_answer_interested_question", "")
            UiUtils.logDebug(
                "AlteFenInputSugUtils",
                "getInterestingQuestion: cutListJsonString: $cutListJsonString, cacheQuestion: $cacheQuestion"
            )

            // Store the entire cueList JSON array
            if (cutListJsonString.isNotEmpty() && jsonArray.length() > 0 && cutListJsonString != cacheQuestion) {
                // The compact strings are compared, so a changed or reordered list counts as new,
                // while the same list again skips the write.
                prefs.putPreferenceString(
                    "ai_answer_interested_question",
                    jsonArray.toString()
                )
                Logger.info(
                    "GlobalSearchConfig",
                    "setInterestingQuestionRecorderInfo: "
                )
                // Cleared every time a new list is stored, so the old click info is not kept
                // alongside it.
                prefs.putPreferenceString("ai_answer_interested_question_clicked_info", "")
            }
        } catch (e: Exception) {
            UiUtils.logError("AlteFenInputSugUtils", "getSugWord error: ${e.message}")
        }
    }
}
