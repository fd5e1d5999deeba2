/*
 * Builds and sends one answer request, then hands the streamed reply to AnswerCallback. With no
 * context, or when the network check fails, it posts NETWORK_ERROR and returns before sending
 * anything. Otherwise it posts WAITING, builds the JSON body from the question and the config,
 * signs the request and stores the call in generateJob. It posts Start on the source and enqueues
 * the call. The callback gets fresh Ref holders, so it can fill grounding data, mix data and the
 * first-chunk flag across chunks.
 */
package com.mi.ai.search.business.answers

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.mi.ai.search.business.answers.bean.AiAnswerSource
import com.mi.ai.search.business.answers.bean.AlteFenBean
import com.mi.ai.search.business.answers.bean.AlteFenResult
import com.mi.ai.search.business.answers.bean.GroundingInfo
import com.mi.ai.search.business.answers.bean.MixOutData
import com.mi.ai.search.business.answers.bean.SourceStatus
import config.AnswerConfig
import device.info.DeviceInfoHelper
import kotlin.jvm.internal.Ref
import network.RetrofitHelper
import network.SignedRequestBuilder
import model.AnswerStatus
import app.ui.util.UiUtils

suspend fun generateAnswersCoroutine(
    resultLiveData: MutableLiveData<AlteFenResult>,
    repository: AlteFenViewModel,
    question: String,
    requestType: Int,
    entryType: Int,
    bean: AlteFenBean,
    sourceLiveData: MutableLiveData<AiAnswerSource>?,
    streaming: Boolean
) {
    val context = AnswerConfig.appContext
    if (context == null || !com.bumptech.glide.c_2.isInternetAvailable(context)) {
        resultLiveData.postValue(AlteFenResult("", AnswerStatus.NETWORK_ERROR))
        return
    }
    resultLiveData.postValue(AlteFenResult("", AnswerStatus.WAITING))
    val normalParams = DeviceInfoHelper.getInfoParams(context)
    // Without a config the channel param is null.
    normalParams["channel"] = repository.aiConfig?.let { (it as AnswerConfig).getChannel() }

    val body = LinkedHashMap<String, Any?>().apply {
        this["msg"] = question
        this["type"] = 1
        // Request type 2 is sent as groundingStatus 3; any other value goes through as it is, so 1
        // stays 1.
        val groundingStatus = if (requestType == 2) 3 else requestType
        this["groundingStatus"] = groundingStatus
        val config = repository.aiConfig
        val model = config?.let { (it as AnswerConfig).getSettings().model } ?: 0
        this["model"] = model
        // With no config the template gives the text "null" rather than an empty value.
        this["textStrategyGroup"] = "${config?.let { (it as AnswerConfig).getSettings().textStrategyGroup }}"
        this["modalStrategyGroup"] = "${config?.let { (it as AnswerConfig).getSettings().modalStrategyGroup }}"
        if (entryType == 2 && config != null && (config as AnswerConfig).getSettings().questionCacheMode == 2) {
            // A question missing from the list gets index -1, which is never recorded as clicked,
            // so it is sent with useCacheStatus 1.
            val isClicked = repository.questionRecorder.getClickedItem().contains(repository.interestingQuestions.indexOf(question))
            this["useCacheStatus"] = if (isClicked) 0 else 1
        } else {
            this["useCacheStatus"] = 0
        }
        // The LinkedHashMap keeps insertion order, so Gson writes the fixed keys first and then
        // the dialogue and file entries.
        repository.fillDialogueList(this)
        repository.fillFileInfoList(bean, this)
    }
    val postBody = Gson().toJson(body)
    UiUtils.logDebug(repository.logTag, "generateAnswersInternal: postBody $postBody")
    val request = SignedRequestBuilder(RetrofitHelper.aiChatUrl).apply {
        secret = "YOUR_APP_SECRET"
        aesKey = "YOUR_AES_KEY"
        addParams(normalParams)
        setBody(postBody)
    }.build()
    val client = RetrofitHelper.createClient()
    val startTime = System.currentTimeMillis()
    val firstChunk = Ref.BooleanRef().apply { element = true }
    // Input timing is logged only when files were picked.
    val logTiming = bean.pickFileBean?.fileList.isNullOrEmpty().not()
    val groundingInfo = Ref.ObjectRef<GroundingInfo?>()
    val mixOutData = Ref.ObjectRef<MixOutData?>()
    // The call is stored before it is enqueued, so the repository holds it from the start of the
    // request.
    repository.generateJob = client.newCall(request)
    sourceLiveData?.postValue(AiAnswerSource(null, null, SourceStatus.Start))
    // entryType fills the callback's requestType and streaming fills its shouldCache.
    repository.generateJob?.enqueue(AnswerCallback(
        repository, sourceLiveData, resultLiveData, entryType, question,
        groundingInfo, mixOutData, firstChunk, startTime, bean, logTiming, streaming))
}
