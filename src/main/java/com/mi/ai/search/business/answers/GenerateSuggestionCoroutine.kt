/*
 * Builds a JSON body from the suggestion type, model and grounding status, sends it as a signed
 * request to the cue endpoint, and reads cueList from the reply. Type 2 stores the cues as
 * interesting questions and signals the outcome through suggestionState. Other types post related
 * questions and an optional additional question to the bean, save the answer on the main thread,
 * and send an analytics event. A reply is dropped if the view model's requestId has changed since
 * the call began, so only the latest request updates state. Exceptions are logged, and for type 2
 * they post state 3.
 */
package com.mi.ai.search.business.answers

import analytics.AnalyticsTracker
import android.util.Log
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.mi.ai.search.business.answers.bean.AlteFenBean
import config.AnswerConfig
import device.info.DeviceInfoHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import network.RetrofitHelper
import org.json.JSONArray
import org.json.JSONObject
import app.image.ImageUtils
import app.ui.util.UiUtils

/**
 * 调用云端接口生成建议问题
 *
 */
suspend fun AlteFenViewModel.generateSuggestionQuestion(
    type: Int,
    msg: String?,
    alteFenBean: AlteFenBean?,
    groundingStatus: Int,
    requestId: String,
) {
    // The device-info map doubles as the request headers, and the channel is added to it as one
    // more entry.
    val headers = DeviceInfoHelper.getInfoParams(AnswerConfig.context)
    val answerConfig = aiConfig as AnswerConfig?
    val channel = answerConfig?.getChannel()

    headers["channel"] = channel
    val info = LinkedHashMap<String, Any?>()
    info["type"] = type
    // Only type 3 sends the message text, the dialogue history and the file info; other types send
    // just type, model and groundingStatus.
    if (type == 3) {
        info["msg"] = msg ?: ""
        fillDialogueList(info)
        fillFileInfoList(alteFenBean, info)
    }
    // The model falls back to 0 when the config or its settings are missing.
    info["model"] = answerConfig?.getSettings()?.model ?: 0
    // Grounding status 2 is sent as 3, and every other value passes through unchanged; for
    // example, 1 is sent as 1.
    info["groundingStatus"] = when (groundingStatus) {
        2 -> 3
        else -> groundingStatus
    }
    val postBody: String = Gson().toJson(info)
    UiUtils.logDebug(logTag, "generateSuggestionQuestion: postBody $postBody")
    try {
        val responseBody = RetrofitHelper.requestSigned(RetrofitHelper.aiChatCueUrl, headers,
            answerConfig?.getToken(), postBody)
        UiUtils.logDebug(logTag, "generateSuggestionQuestion: type:[$type] result: $responseBody")

        // A null reply returns silently, and even for type 2 suggestionState is left unchanged.
        if (responseBody == null) {
            return
        }
        // A newer request has replaced this.requestId since the call began, so this stale reply
        // must not overwrite the newer results.
        if (this.requestId != requestId) {
            UiUtils.logDebug(logTag, "generateSuggestionQuestion: Request expired, skipping update")
            return
        }

        val json = JSONObject(responseBody)
        // A reply without cueList throws JSONException, which reaches the catch below.
        val cueArray: JSONArray = json.getJSONArray("cueList")
        var cueList: MutableList<String> = ArrayList()
        val len = cueArray.length()
        for (i in 0 until len) {
            cueList.add(cueArray.getString(i))
        }
        // Type 2 posts state 4 and the questions only when a full set of maxQuestionCount is
        // available. Otherwise it posts state 3.
        if (type == 2) {
            interestingQuestions = cueList
            val selectedQuestions: List<String> =
                this.getInterestingQuestions(maxQuestionCount)
            if (selectedQuestions.isNotEmpty() && selectedQuestions.size == maxQuestionCount) {
                this.suggestionState.postValue(4)
                this.interestingQuestionsLiveData.postValue(selectedQuestions)
            } else {
                this.suggestionState.postValue(3)
            }
        } else {
            // For non-type-2 requests, an empty cue list leaves the bean and analytics untouched.
            if (cueList.isEmpty()) {
                return
            }
            var additional = ""
            // In additional-question mode 2, the first cue becomes the additional question; for
            // example, ["a","b","c"] gives additional "a" and related ["b","c"]. Otherwise
            // additional stays an empty string.
            if (aiConfig != null && answerConfig?.getSettings()?.additionalQuestionMode == 2) {
                additional = cueList.removeAt(0)
            }
            // The list is cut to maxRecordCount; for example, 7 cues with a maximum of 5 keep the
            // first 5.
            if (cueList.size > this.maxRecordCount) {
                cueList = cueList.take(this.maxRecordCount).toMutableList()
            }
            alteFenBean?.relatedQuestions?.postValue(cueList)
            alteFenBean?.additionalQuestion?.postValue(additional)

            // Saving runs on the main dispatcher, apart from the request coroutine that called
            // this function.
            viewModelScope.launch(Dispatchers.Main) {
                alteFenBean?.let { ImageUtils.saveAnswer(it) }
            }

            val extra = HashMap<String, String>()
            extra["action"] = "1"
            extra["output_channel"] = this@generateSuggestionQuestion.outputChannel
            extra["from"] = this@generateSuggestionQuestion.fromSource
            // When the settings or the model are missing, this records the text "null".
            extra["gemini_config"] = answerConfig?.getSettings()?.model.toString()
            // 输出后的建议问题推荐
            AnalyticsTracker.trackEvent("ai_output_suggestion", extra)
        }

    } catch (e: Exception) {
        Log.d(logTag, "generateSuggestionQuestion: Exception: ${e.message}")
        if (type == 2) {
            suggestionState.postValue(3)
        }
    }
}
