/*
 * Handles the streamed reply to an answer request on OkHttp's callback thread, so every result it
 * reports goes out through postValue. onFailure marks the source as failed and sometimes posts an
 * error result. onResponse reads the body line by line and passes each "data:" line to
 * parseAnswerJson. It builds up the text and posts it as TYPING after every chunk, then posts a
 * final STOP or ERROR. The caller creates the Ref holders and this class fills them: the first
 * grounding and mix data seen, and the one-time first-chunk flag.
 */
package com.mi.ai.search.business.answers

import ads_mobile_sdk.MessageBuilders
import analytics.AnalyticsTracker
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.mi.ai.search.business.answers.bean.AiAnswerSource
import com.mi.ai.search.business.answers.bean.AlteFenBean
import com.mi.ai.search.business.answers.bean.AlteFenResult
import com.mi.ai.search.business.answers.bean.GroundingInfo
import com.mi.ai.search.business.answers.bean.MixOutData
import com.mi.ai.search.business.answers.bean.SourceStatus
import config.AnswerConfig
import java.io.IOException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import okhttp3.Call
import okhttp3.internal.http2.StreamResetException
import okhttp3.Callback
import okhttp3.Response
import prefs.AnswerPrefs
import model.AnswerStatus
import app.ui.util.UiUtils

/**
 * requestType receives the caller's entryType and shouldCache its streaming flag; the three Ref
 * holders are written here and read again in the finally block.
 */
class AnswerCallback(
    val repository: AlteFenViewModel,
    val sourceLiveData: MutableLiveData<AiAnswerSource>?,
    val resultLiveData: MutableLiveData<AlteFenResult>,
    val requestType: Int,
    val question: String,
    val groundingInfo: Ref.ObjectRef<GroundingInfo?>,
    val mixOutData: Ref.ObjectRef<MixOutData?>,
    val firstChunk: Ref.BooleanRef,
    val startTime: Long,
    val bean: AlteFenBean,
    val logTiming: Boolean,
    val shouldCache: Boolean
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        Log.e(repository.logTag, "generateAnswers: onFailure [${e.message}]")
        // The message is always written to Log, but the warning with its stack trace goes to
        // Logger only while a reporter is set.
        if (AnalyticsTracker.getReporter() != null) {
            Logger.w(repository.logTag, "generateAnswers: onFailure", e)
        }
        // The source is always marked Error. The result error depends on the call's t flag and on
        // the exception not being a stream reset.
        sourceLiveData?.postValue(AiAnswerSource(null, null, SourceStatus.Error))
        // A cancelled call or a stream reset posts no result error, so resultLiveData keeps
        // whatever status it last held.
        if (!call.isCanceled() && e !is StreamResetException) {
            resultLiveData.postValue(AlteFenResult("", AnswerStatus.ERROR))
            UiUtils.logDebug(repository.logTag, "generateAnswers: onFailure [${e.message}]")
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body
        if (body != null) {
            // For type 2 the question's position in interestingQuestions is recorded once; -1
            // (question not in the list) and an index already recorded both skip the block.
            if (requestType == 2) {
                val index = repository.interestingQuestions.indexOf(question)
                if (index != -1 && !repository.questionRecorder.getClickedItem().contains(index)) {
                    repository.questionRecorder.getClickedItem().add(index)
                    val config = repository.aiConfig
                    // The record is persisted to prefs only in cache mode 2; in any other mode the
                    // added index stays in memory.
                    if (config != null && (config as AnswerConfig).getSettings().questionCacheMode == 2) {
                        val updateQuestionRecorderStr = Gson().toJson(repository.questionRecorder)
                        MessageBuilders.logError("setInterestingQuestionRecorderInfo: ", updateQuestionRecorderStr, "GlobalSearchConfig")
                        AnswerPrefs.instance.putString("ai_answer_interested_question_clicked_info", updateQuestionRecorderStr)
                    }
                }
            }
            val source = body.source()
            try {
                val builder = StringBuilder()
                // readUtf8Line returns null at the end of the stream, and lines without the
                // "data:" prefix are skipped.
                while (!source.exhausted()) {
                    val line = source.readUtf8Line()
                    if (line != null && line.startsWith("data:")) {
                        // The first part of the triple is appended, so the whole text so far is
                        // posted each time: chunks "Hel" and "lo" post "Hel" and then "Hello",
                        // both as TYPING.
                        val parseResult = repository.parseAnswerJson(line)
                        builder.append(parseResult.first)
                        if (groundingInfo.element == null) {
                            groundingInfo.element = parseResult.second
                        }
                        if (mixOutData.element == null) {
                            mixOutData.element = parseResult.third
                        }
                        resultLiveData.postValue(AlteFenResult(builder.toString(), AnswerStatus.TYPING))
                        // firstChunk is cleared after the first data line, so timing and state 2
                        // are reported once per request; a start of 1000 and a clock reading of
                        // 1450 give 450 ms.
                        if (firstChunk.element) {
                            val curTime = System.currentTimeMillis() - startTime
                            repository.reportRequestTime(curTime)
                            repository.reportAnswerState(2, bean.pickFileBean)
                            firstChunk.element = false
                            if (logTiming) repository.reportInputTime(curTime, "2")
                        }
                    }
                }
                val status = AnswerStatus.STOP
                val text = builder.toString()
                // A stream with no data lines, or with only empty parts, ends as ERROR with state
                // 4 instead of STOP.
                if (TextUtils.isEmpty(text)) {
                    resultLiveData.postValue(AlteFenResult("", AnswerStatus.ERROR))
                    repository.reportAnswerState(4, bean.pickFileBean)
                } else {
                    resultLiveData.postValue(AlteFenResult(text, status))
                    repository.reportAnswerState(
                        3,
                        bean.pickFileBean,
                        mixOutData = mixOutData.element
                    )
                    repository.reportOutputComplete(shouldCache, bean, groundingInfo.element)
                }
            } catch (e: StreamResetException) {
                // A stream reset is swallowed without posting any result status.
                e.printStackTrace()
            } catch (e: Exception) {
                // While isStopped is true, a read failure posts no error and reports no state 4.
                if (!repository.isStopped) {
                    resultLiveData.postValue(AlteFenResult("", AnswerStatus.ERROR))
                    repository.reportAnswerState(4, bean.pickFileBean)
                }
            } finally {
                // These steps run on every path through the stream: the response is closed, the
                // stopped flag reset, and on Main, after the result posted above is delivered, the
                // source marked Finish and the question record inserted.
                response.close()
                // The flag is cleared here so the next request starts with it false.
                repository.isStopped = false
                repository.viewModelScope.launch(Dispatchers.Main) {
                    sourceLiveData?.value = AiAnswerSource(groundingInfo.element, mixOutData.element, SourceStatus.Finish)
                    repository.insertQuestionRecord(bean)
                }
            }
        }
    }
}
