/*
 * Backs an AI answer page: it keeps a back stack of page states, a LiveData list of question and
 * answer beans, the suggested-question state, and sends analytics events for each step.
 * generateAnswers is the entry point for a question. It sets the answer state, stops earlier work
 * and appends or reuses a bean. If files are attached it uploads them first through fileUploader
 * with an AnswerRequestCallback; otherwise it calls generateAnswersInternal, which starts the
 * answer coroutine and a follow-up suggestion request. currentResult, generateJob, requestId and
 * conversationId are shared between these calls and stopGenerateAnswers, which cancels the running
 * work and marks the current result as stopped.
 */
package com.mi.ai.search.business.answers

import analytics.AnalyticsTracker
import analytics.TrackParams
import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils
import androidx.annotation.IntDef
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mi.ai.search.business.answers.bean.AlteFenBean
import com.mi.ai.search.business.answers.bean.AlteFenResult
import com.mi.ai.search.business.answers.bean.GroundingInfo
import com.mi.ai.search.business.answers.bean.MixOutData
import com.mi.ai.search.business.answers.bean.PickFileBean
import com.mi.ai.search.business.answers.bean.QuestionRecorderBean
import app.util2.CommonUtils
import session.AiAnswerSession
import config.AnswerConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import model.AnswerStatus
import model.FileType
import org.json.JSONObject
import prefs.AnswerPrefs
import app.registry.AiAnswerConfig
import app.registry.ServiceRegistry
import report.AnswerExitReporter
import upload.FileUploader
import app.altefen.DatabaseInitializer
import okhttp3.Call
import app.ui.util.UiUtils
import java.util.Stack
import java.util.UUID

/**
 * Every write through .value here follows LiveData rules and must run on the main thread; the
 * places that use postValue may be called from elsewhere.
 */
class AlteFenViewModel : ViewModel() {
    val logTag = "AlteFenViewModel"
    /**
     * Used as the limit in generateAnswersOrDefault; cached suggestions are shown only when
     * exactly this many come back.
     */
    val maxQuestionCount = 3
    val maxRecordCount = 5
    /**
     * Cache loaded from AnswerPrefs by getInterestingQuestions; while it is empty, every call
     * tries to load it again.
     */
    var interestingQuestions: List<String> = ArrayList<String>()
    /**
     * Its loopIndex selects which window of cached questions is returned, and it is persisted
     * after every read.
     */
    var questionRecorder: QuestionRecorderBean = QuestionRecorderBean()
    /** The input suggestions for the text being typed. */
    val lazyLiveData: MutableLiveData<List<String>> by lazy { MutableLiveData<List<String>>() }
    @JvmField
    val pageState: MutableLiveData<Int> = MutableLiveData<Int>()
    /**
     * Starts as an empty ArrayList, which generateAnswers relies on when it casts value to
     * MutableList, mutates it in place and reassigns it to notify observers. The last element is
     * the question currently being answered.
     */
    val answersLiveData: MutableLiveData<MutableList<AlteFenBean>> = MutableLiveData(ArrayList())
    @JvmField
    val interestingQuestionsLiveData: MutableLiveData<List<String>> = MutableLiveData()
    @JvmField
    val suggestionState: MutableLiveData<Int> = MutableLiveData(SUGGESTION_STATE_REQUESTING)
    /**
     * retryLastQuestion passes this as fileCount, falling back to MAX_SUGGESTION_COUNT when it is
     * null.
     */
    val questionCountLiveData: MutableLiveData<Int> = MutableLiveData(MAX_SUGGESTION_COUNT)
    @JvmField
    val loadingLiveData = MutableLiveData(false)
    /**
     * Set to true only when popState leaves the answer page for history.
     */
    var isStopped = false
    @JvmField
    val stopLiveData = MutableLiveData(false)
    private val progressLiveData = MutableLiveData(0f)
    private var currentQuestion: String? = null
    /**
     * generateAnswersOrDefault assigns a fresh timestamp id for each suggestion request, and
     * stopGenerateAnswers clears it.
     */
    var requestId: String? = null
    val pickFileManager = PickFileManager()
    /**
     * Cancelled by stopGenerateAnswers; null means there is nothing to cancel.
     */
    var generateJob: Call? = null
    var isFirstLoad = false
    /** The output mode the input bar switches between; 3 is the selected mode. */
    val outputMode = MutableLiveData(1)
    val addMenuShown = MutableLiveData(false)
    val focusEvent = MutableLiveData<Int>()
    val isAnswering = MutableLiveData(false)
    val panelVisible = MutableLiveData(false)
    val keyboardVisible = MutableLiveData(false)
    var answerClicked = false
    var webViewReload = false
    /**
     * popState reads this before clearing it; the old value becomes the "1" or "0" flag of the
     * exit report.
     */
    var isGenerating = false

    /**
     * Constructed with this ViewModel; generateAnswers starts uploads and stopGenerateAnswers
     * cancels them.
     */
    private val fileUploader = FileUploader(this)

    var callbackHolder: Runnable? = null
    var pendingQuery: String? = null

    //输出渠道
    var outputChannel = ""

    /**
     * Set by generateAnswers: "5" when a file is picked, otherwise the session type as text.
     */
    var fromSource = ""
    /**
     * The last type code computed by reportAnswerState; an unrecognised file type leaves the
     * previous code in place.
     */
    var answerType = ""
    /**
     * Runs on its own background thread, created in init and stopped in onCleared.
     */
    val inputHandler: Handler
    @JvmField
    var isPendingDisplay = false
    /**
     * Page back stack: pushState skips a push equal to the current top, and popState unwinds it.
     */
    val stateStack: Stack<Int> = Stack()
    /**
     * Looked up once. If it is null, every "?.x.toString()" below sends the text "null" to
     * analytics instead of failing.
     */
    val aiConfig: AiAnswerConfig? = ServiceRegistry.getService() as AiAnswerConfig?

    init {
        // The thread must be started before its looper can be given to the Handler.
        val handlerThread = HandlerThread("inputHandler")
        handlerThread.start()
        inputHandler = Handler(handlerThread.looper)

        val context = AnswerConfig.context
        if (context != null) {
            // Launched on GlobalScope so it is not cancelled when viewModelScope ends; it is
            // skipped when no context is set.
            GlobalScope.launch(Dispatchers.Default) { DatabaseInitializer(context, null).invokeSuspend(Unit) }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // quitSafely lets messages that are already due run, then ends the looper thread.
        inputHandler.looper.quitSafely()
    }

    /**
     * Example: with stack [0, 1], pushing 1 leaves it unchanged, while pushing 3 gives [0, 1, 3].
     */
    fun pushState(newState: Int) {
        if (stateStack.isEmpty() || stateStack.peek() != newState) {
            stateStack.push(newState)
        }
    }

    /**
     * Pops the top state and acts on the state beneath it. Example: stack [1, 2, 3] pops 3, finds
     * 2, pops that too and lands on 1, which is the input branch. On an empty stack, both current
     * and next fall back to STATE_SEARCH.
     */
    fun popState() {
        val current = if (stateStack.isEmpty()) STATE_SEARCH else stateStack.pop()
        var next = if (stateStack.isEmpty()) STATE_SEARCH else stateStack.peek()
        // 状态2不作为返回目标，继续回退一层
        if (next == STATE_GENERATING) {
            if (stateStack.isNotEmpty()) {
                stateStack.pop()
            }
            next = if (stateStack.isEmpty()) STATE_SEARCH else stateStack.peek()
        }
        when (next) {
            STATE_SEARCH -> {
                pageState.value = STATE_SEARCH
            }
            STATE_INPUT -> {
                // The value is saved before it is cleared because the exit report needs it.
                val wasGenerating = isGenerating
                isGenerating = false
                pageState.value = STATE_INPUT
                stopGenerateAnswers()
                // Empties the conversation and drops conversationId, so the next question gets a
                // new UUID as its session id.
                answersLiveData.postValue(ArrayList())
                conversationId = null
                if (current == STATE_ANSWER) {
                    AnalyticsTracker.trackEvent("ai_answer_home_show", HashMap<String, String>())
                    AnswerExitReporter.reportExit(outputChannel, fromSource, if (wasGenerating) "1" else "0")
                } else {
                    AnalyticsTracker.trackEvent("ai_answer_home_show", HashMap<String, String>())
                }
                val parameterMap = HashMap<String?, Any?>()
                parameterMap["action"] = "1"
                AnalyticsTracker.trackEvent("voice_input", parameterMap)
            }

            STATE_HISTORY -> {
                if (current == STATE_ANSWER) {
                    // The true argument makes the interrupted result end as MANUAL_STOP rather
                    // than STOP.
                    isStopped = true
                    stopGenerateAnswers(true)
                    answersLiveData.postValue(ArrayList())
                    isGenerating = false
                    isPendingDisplay = true
                    AnswerExitReporter.reportExit(outputChannel, fromSource, "1")
                } else {
                    isPendingDisplay = false
                }
                // The pending flag survives only if the visible page is still the answer page at
                // this point.
                if (pageState.value != STATE_ANSWER) {
                    isPendingDisplay = false
                }
                // Shows history; the push inside setState does nothing because 4 is already on
                // top.
                setState(STATE_HISTORY)
            }
        }
        if (next != STATE_HISTORY) {
            isPendingDisplay = false
        }
    }

    /**
     * Created on the first question and shared as sessionId by every bean until popState returns
     * to the input page.
     */
    var conversationId: String? = null
    /**
     * Adds a new bean, or reuses the last one for a follow-up, then starts the upload or
     * generation and reports analytics.
     */
    fun generateAnswers(
        sessionType: Int,
        fileCount: Int = MAX_SUGGESTION_COUNT,
        question: String,
        isMoreQuestion: Boolean = false, isRegenerate: Boolean = false
    ) {
        // Example: no picked file and sessionType 1 gives "1"; any picked file gives "5"
        // regardless of sessionType.
        this.fromSource =
            if (pickFileManager.getFileCount() == 0) sessionType.toString() else "5"
        // Source "5" maps to session source "4". Source "4" keeps a session source that is already
        // non-empty; every other case copies fromSource.
        if (this.fromSource == "5") {
            AiAnswerSession.source = "4"
        } else if (this.fromSource != "4" || !AiAnswerSession.source.isNotEmpty()) {
            AiAnswerSession.source = this.fromSource
        }
        setState(STATE_ANSWER)
        if (TextUtils.isEmpty(conversationId)) {
            conversationId = UUID.randomUUID().toString()
        }
        // This runs before currentResult is reassigned, so the previous answer is the one marked
        // STOP, not the new bean.
        stopGenerateAnswers()
        UiUtils.logDebug(logTag, "generateAnswers:[$question pickFile Size: ${pickFileManager.getFileCount()}]")
        if (!isMoreQuestion) {
            val dataList: MutableList<AlteFenBean> = answersLiveData.value as MutableList<AlteFenBean>
            val answersBean = AlteFenBean(
                question = question,
                pickFileBean = null,
                result = MutableLiveData(AlteFenResult("", AnswerStatus.WAITING)),
                source = MutableLiveData(),
                additionalQuestion = MutableLiveData(""),
                sessionId = conversationId,
                index = dataList.size + 1,
                time = System.currentTimeMillis()
            )
            dataList.add(answersBean)
            // From here on, stopGenerateAnswers targets this bean's result.
            currentResult = answersBean.result
            answersLiveData.value = dataList
        } else {
            // A follow-up reuses the last bean and clears its feedback flags for the new answer.
            val latest = answersLiveData.value?.lastOrNull()
            latest?.apply {
                like = false
                notLike = false
                isReported = false
            }
        }

        val latest = getLatestBean()
        latest?.run {
            // Both paths reset the result to WAITING before any output arrives.
            result.value = AlteFenResult("", AnswerStatus.WAITING)
            // 追问时沿用已有文件；语音场景带文件或统一入口场景时取出待选文件
            val file = if (isMoreQuestion) {
                pickFileBean
            } else if ((pickFileManager.getFileCount() > 0 && sessionType == 1) || sessionType == 5) {
                // Moves the picked file onto the bean and clears the manager, so the same file is
                // not attached to a later question.
                pickFileBean = pickFileManager.liveData.value
                pickFileManager.liveData.value = null
                pickFileBean
            } else {
                null
            }

            //有文件需要处理，等待文件处理结束
            if (file != null && file.fileList.size > 0) {
                val now = System.currentTimeMillis()
                // Carries the start time and the same arguments that generateAnswersInternal
                // takes, so generation can continue once the upload ends.
                val callback = AnswerRequestCallback(this@AlteFenViewModel, now, this, fileCount, sessionType, isRegenerate)
                fileUploader.upload(file, callback)
                reportAnswerState(1, file, isRegenerate)
            } else {
                reportAnswerState(1, isRegenerate = isRegenerate)
                generateAnswersInternal(this, fileCount, sessionType, isRegenerate)
            }

        }
        val parameterMap = mutableMapOf<String, Any?>()
        parameterMap["query"] = question
        parameterMap["from"] = fromSource
        // The count includes the bean just added.
        parameterMap["question_number"] = answersLiveData.value?.size ?: 0
        parameterMap["text_strategy"] = (aiConfig as AnswerConfig?)?.getConfig()?.textStrategy.toString()
        parameterMap["multimodal_strategy"] = aiConfig?.getConfig()?.multimodalStrategy.toString()
        parameterMap["gemini_config"] = aiConfig?.getConfig()?.geminiConfig.toString()
        AnalyticsTracker.trackEventNow("ai_answer_query", parameterMap)
        if (!isMoreQuestion) {
            val hasFile = pickFileManager.getFileCount() > 0
            val params = TrackParams(0)
            // Type codes: a file with regenerate gives "4", a file alone "2", regenerate alone
            // "3", and neither "1".
            params["type"] = if (hasFile) {
                if (isRegenerate) "4" else "2"
            } else {
                if (isRegenerate) "3" else "1"
            }
            params["text_strategy"] = aiConfig?.getConfig()?.textStrategy.toString()
            params["multimodal_strategy"] = aiConfig?.getConfig()?.multimodalStrategy.toString()
            params["gemini_config"] = aiConfig?.getConfig()?.geminiConfig.toString()
            AnalyticsTracker.trackEvent("ai_answer_dialog", params)
        }
    }

    /**
     * Requests follow-up suggestions for the last bean, then runs the answer coroutine on IO. The
     * coroutine writes into the bean's result LiveData.
     */
    fun generateAnswersInternal(
        bean: AlteFenBean,
        questionCount: Int,
        sessionType: Int,
        isShowCard: Boolean,
    ) {
        UiUtils.logDebug(logTag, "generateAnswersInternal :[${bean.question}]")
        val answersResult = bean.result
        val files = bean.pickFileBean?.fileList
        // 带文件提问时不使用来源信息
        val source = if (files != null && files.isNotEmpty()) null else bean.source
        val question = bean.question
        generateAnswersOrDefault(
            GENERATE_ANSWER,
            question,
            (answersLiveData.value as MutableList<AlteFenBean>).lastOrNull(), questionCount
        )
        viewModelScope.launch(
            Dispatchers.IO,
            block = { generateAnswersCoroutine(answersResult, this@AlteFenViewModel, question ?: "", questionCount, sessionType, bean, source, isShowCard) }
        )
    }

    /**
     * Adds up to five earlier rounds, leaving out the current one. Example: 8 beans gives
     * dropLast(1) = 7 and takeLast(5) = beans 3 to 7. With a single bean, no dialogueList key is
     * added.
     */
    fun fillDialogueList(params: LinkedHashMap<String, Any?>) {
        val list = answersLiveData.value
        if (list != null) {
            // 当前问题之前的最近几轮对话
            val history = list.dropLast(1).takeLast(5)
            if (history.isNotEmpty()) {
                val dialogueList = ArrayList<Map<String, Any?>>()
                for (bean in history) {
                    val item = LinkedHashMap<String, Any?>()
                    item["question"] = bean.question
                    // A missing result is sent as an empty answer.
                    item["answer"] = bean.result.value?.result ?: ""
                    val fileList = bean.pickFileBean?.fileList
                    if (!fileList.isNullOrEmpty()) {
                        val fileInfoList = ArrayList<Map<String, Any?>>()
                        for (info in fileList) {
                            val fileMap = LinkedHashMap<String, Any?>()
                            fileMap["mimeType"] = info.mimeType
                            // A file without an uploadId is sent with an empty URI.
                            fileMap["fileUri"] = info.uploadId ?: ""
                            fileInfoList.add(fileMap)
                        }
                        item["questionFileInfoList"] = fileInfoList
                    }
                    dialogueList.add(item)
                }
                params["dialogueList"] = dialogueList
            }
        }
    }

    /**
     * Builds the same per-file maps as fillDialogueList, but for one bean under fileInfoList; the
     * key is left out when the bean is null or has no files.
     */
    fun fillFileInfoList(bean: AlteFenBean?, params: LinkedHashMap<String, Any?>) {
        if (bean != null) {
            val fileList = bean.pickFileBean?.fileList
            if (!fileList.isNullOrEmpty()) {
                val fileInfoList = ArrayList<Map<String, Any?>>()
                for (info in fileList) {
                    val fileMap = LinkedHashMap<String, Any?>()
                    fileMap["mimeType"] = info.mimeType
                    fileMap["fileUri"] = info.uploadId ?: ""
                    fileInfoList.add(fileMap)
                }
                params["fileInfoList"] = fileInfoList
            }
        }
    }

    /**
     * Times of zero or below are not reported.
     */
    fun reportRequestTime(startRequestTime: Long) {
        if(startRequestTime > 0){
            val params = HashMap<String, Any>()
            params["type"] = 1
            params["request_time"] = startRequestTime.toString()
            params["gemini_config"] = (aiConfig as AnswerConfig?)?.getConfig()?.geminiConfig.toString()
            AnalyticsTracker.trackEventNow("api_content_request", params)
        }
    }


    /**
     * Non-positive input times are dropped without an event.
     */
    fun reportInputTime(inputTime: Long, sessionType: String) {
        if (inputTime <= 0 ) {
            return
        }
        val parameterMap = mutableMapOf<String, Any?>()
        parameterMap["input_time"] = inputTime.toString()
        parameterMap["type"] = sessionType
        AnalyticsTracker.trackEvent("multimodal_input_time", parameterMap)
    }

    /**
     * Returns the content with literal "\n" pairs turned into line breaks, the grounding info, and
     * the multimodal data carrying the intent. Input shorter than 7 characters makes substring
     * throw, and JSONObject throws if "content" is missing.
     */
    fun parseAnswerJson(data: String): Triple<String, GroundingInfo?, MixOutData?> {
        // 去掉前6个字符和最后一个字符，再还原转义的引号
        val jsonStr = data.substring(6, data.length - 1).trim()
        val jsonUnicodeStr = jsonStr.replace("\\\\\"".toRegex(), "\"").replace("\\\\\"".toRegex(), "\"")
        val json = JSONObject(jsonUnicodeStr)
        UiUtils.logDebug(logTag, "json: $json")
        val content = json.getString("content")
        val contentNew = content.replace("\\n", "\n", false)
        UiUtils.logDebug(logTag, "content: $contentNew")
        // optString gives "" when the key is absent, and Gson returns null for empty input, so
        // groundingInfo is null in that case.
        val groundingInfoStr = json.optString("groundingInfo")
        UiUtils.logDebug(logTag, "groundingInfo: $groundingInfoStr")
        val gson = Gson()
        val groundingInfo: GroundingInfo? = gson.fromJson(groundingInfoStr, GroundingInfo::class.java)
        val mixStr: String = json.optString("multimodalInfo")
        val mixOutData: MixOutData? = gson.fromJson(mixStr, MixOutData::class.java)
        // The intent is copied only when multimodal data was parsed.
        mixOutData?.intent = json.optString("intent")
        UiUtils.logDebug(logTag, "mixOutData: $mixStr")
        return Triple(contentNew, groundingInfo, mixOutData)
    }

    /**
     * Sends an ai_answer_state event and updates answerType. With a file: regenerate gives "8",
     * otherwise image "2", audio "3", video "4", PDF "5", text "6". Without a file: "7" if
     * regenerating, else "1".
     */
    fun reportAnswerState(
        state: Int,
        fileInfo: PickFileBean? = null,
        isRegenerate: Boolean = false,
        mixOutData: MixOutData? = null
    ) {
        val parameterMap = mutableMapOf<String, Any?>()
        parameterMap["state"] = state.toString()
        fileInfo?.let {
            answerType = if (isRegenerate) {
                "8"
            } else if (it.fileType == FileType.IMAGE) {
                "2"
            } else if (it.fileType == FileType.AUDIO) {
                "3"
            } else if (it.fileType == FileType.VIDEO) {
                "4"
            } else if (it.fileType == FileType.TEXT) {
                "6"
            } else if (it.fileType == FileType.PDF) {
                "5"
            } else {
                // An unlisted file type keeps whatever code the previous call set.
                answerType
            }
            parameterMap["type"] = answerType
        } ?: run {
            answerType = if (isRegenerate) "7" else "1"
            parameterMap["type"] = answerType
        }
        parameterMap["output_channel"] = outputChannel
        parameterMap["from"] = fromSource
        parameterMap["text_strategy"] = (aiConfig as AnswerConfig?)?.getConfig()?.textStrategy.toString()
        parameterMap["multimodal_strategy"] = aiConfig?.getConfig()?.multimodalStrategy.toString()
        parameterMap["gemini_config"] = aiConfig?.getConfig()?.geminiConfig.toString()
        // Error code and intent are added only when multimodal data is given.
        mixOutData?.let {
            parameterMap["ai_answer_multimodal_error_code"] = it.multimodalErrorCode.toString()
            parameterMap["ai_answer_intent"] = it.intent?.toString() ?: ""
        }
        AnalyticsTracker.trackEvent("ai_answer_state", parameterMap)
    }


    /**
     * The type is "2" or "4" with files and "1" or "3" without, the higher value when
     * isMoreQuestion is true; online_search is "1" only when grounding lists web pages.
     */
    fun reportOutputComplete(
        isMoreQuestion: Boolean,
        bean: AlteFenBean,
        groundingInfo: GroundingInfo?
    ) {
        val parameterMap = mutableMapOf<String, Any?>()
        parameterMap["query"] = bean.question.toString()
        val fileBean = bean.pickFileBean
        val files = fileBean?.fileList
        var type = "1"
        if (fileBean != null && files != null && files.isNotEmpty()) {
            type = if (isMoreQuestion) "4" else "2"
        } else {
            type = if (isMoreQuestion) "3" else "1"
        }
        parameterMap["type"] = type
        val onSearch = if (groundingInfo == null || groundingInfo.webpageInfoList.isEmpty())
            "0"
        else
            "1"
        parameterMap["online_search"] = onSearch
        parameterMap["output_channel"] = outputChannel
        parameterMap["from"] = fromSource
        parameterMap["gemini_config"] = (aiConfig as AnswerConfig?)?.getConfig()?.geminiConfig.toString()
        AnalyticsTracker.trackEvent("ai_result_output_complete", parameterMap)
    }

    /**
     * In default mode, it shows the locally cached suggestions when a full set exists. Otherwise
     * it checks connectivity and launches a suggestion request on IO tagged with a new requestId.
     * Answer mode never touches suggestionState.
     */
    fun generateAnswersOrDefault(
        state: Int,
        query: String?,
        bean: AlteFenBean?,
        count: Int
    ) {
        if (state == GENERATE_ANSWER && TextUtils.isEmpty(query) && bean == null) {
            return
        }

        val needLastQuestion = state == GENERATE_DEFAULT
        val suggestionLiveState = suggestionState
        if (needLastQuestion) {
            // Each call advances the rotation and persists it, even when the result is not used.
            val tempQuestions = getInterestingQuestions(maxQuestionCount)
            if (tempQuestions.isNotEmpty() && tempQuestions.size == maxQuestionCount) {
                suggestionLiveState.value = SUGGESTION_STATE_LOCAL_SUCCESS
                interestingQuestionsLiveData.value = tempQuestions
                return
            }
        }
        // When offline, default mode shows the error state while answer mode returns silently.
        if (!com.bumptech.glide.c_2.isInternetAvailable(AnswerConfig.context)) {
            if (needLastQuestion) {
                suggestionLiveState.value = SUGGESTION_STATE_ERROR
            }
            return
        }
        if (needLastQuestion) {
            suggestionLiveState.value = SUGGESTION_STATE_REQUESTING
        }
        val id = System.currentTimeMillis().toString()
        requestId = id
        viewModelScope.launch(
            Dispatchers.IO,
            block = { generateSuggestionQuestion(state, query, bean, count, id) }
        )
    }

    fun getLatestBean(): AlteFenBean? {
        if (answersLiveData.value == null || answersLiveData.value!!.isEmpty()) {
            return null
        }
        return answersLiveData.value?.lastOrNull()
    }

    /**
     * Loads the cached list on first use, then returns limitCount items starting at loopIndex *
     * limitCount and wrapping around. Example: 7 questions, limit 3, loopIndex 2 gives skip 6,
     * start 6, indices 6, 0, 1, and loopIndex becomes 3.
     */
    fun getInterestingQuestions(limitCount: Int): List<String> {
        if (interestingQuestions.isEmpty()) {
            val jsonString = AnswerPrefs.getString("ai_answer_interested_question", "")
            if (jsonString.isNullOrEmpty()) {
                return ArrayList<String>()
            }
            if (jsonString.isNotEmpty()) {
                val questions: List<String>? = try {
                    val listType = object : TypeToken<List<String>>() {}.type
                    Gson().fromJson(jsonString, listType)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                interestingQuestions = questions!!
                val info = AnswerPrefs.getString("ai_answer_interested_question_clicked_info", "")
                questionRecorder = if (!info.isNullOrEmpty())
                    Gson().fromJson(info, QuestionRecorderBean::class.java)!!
                else
                    QuestionRecorderBean()
            }
        }

        val list = interestingQuestions
        val size = list.size
        val skipCount = questionRecorder.loopIndex * limitCount
        // An empty list or a non-positive limit gives an empty result, but loopIndex still
        // advances below.
        val result = if (list.isEmpty() || limitCount <= 0) {
            emptyList()
        } else {
            val startIndex = skipCount % size
            // Brings a negative start caused by a negative loopIndex back into range: a start of
            // -2 with size 7 becomes 5.
            val fixedStartIndex = (startIndex + size) % size
            List(limitCount) { i ->
                val index = (fixedStartIndex + i) % size
                list[index]
            }
        }
        questionRecorder.loopIndex++
        val recoder = Gson().toJson(questionRecorder)
        UiUtils.logDebug("GlobalSearchConfig", "setInterestingQuestionRecorderInfo: $recoder")
        AnswerPrefs.putString(
            "ai_answer_interested_question_clicked_info", recoder
        )
        return result
    }

    /** Stores the answered question in the answers history. */
    fun insertQuestionRecord(bean: AlteFenBean) {
        viewModelScope.launch(Dispatchers.IO) { BeanSaveCoroutine(bean, null).invokeSuspend(Unit) }
    }

    /** Shows the answer page once the answer button is pressed. */
    fun showAnswer(show: Boolean) {
        if (show) {
            setState(STATE_ANSWER)
        }
    }

    fun getPageState(): LiveData<Int> = pageState

    fun getAnswers(): LiveData<MutableList<AlteFenBean>> = answersLiveData

    fun getSuggestionState(): LiveData<Int> = suggestionState

    fun getInteresingQuestion(): LiveData<List<String>> = interestingQuestionsLiveData



    /**
     * Keeps the visible page and the back stack in step; repeating the same state does not grow
     * the stack.
     */
    fun setState(@SearchState state: Int) {
        pageState.value = state
        pushState(state)
    }

    /**
     * Applies only when retryStrategy is 2. It re-asks the latest bean's additional question as
     * session type 7 when that bean ended in STOP, which excludes MANUAL_STOP, and returns true
     * only when it started a retry.
     */
    fun retryLastQuestion(): Boolean {
        if ((aiConfig as AnswerConfig?)?.getConfig()?.retryStrategy == 2) {
            val answer = getLatestBean()
            var currentQuestion = answer?.additionalQuestion?.value
            var state = answer?.result?.value?.status
            if (!currentQuestion.isNullOrEmpty() && state == AnswerStatus.STOP) {
                generateAnswers(
                    sessionType = 7,
                    fileCount = questionCountLiveData.value ?: MAX_SUGGESTION_COUNT,
                    question = currentQuestion
                )
                return true
            }
        }
        return false
    }

    /**
     * 停止后期的输出反馈
     */
    fun stopGenerateAnswers(isNewQues: Boolean = false) {
        // Keeps the text produced so far in the result; MANUAL_STOP is used when isNewQues is true
        // and STOP otherwise. Without a current result, only the cancellations happen.
        UiUtils.logDebug(logTag , "stopGenerateAnswers")
        generateJob?.cancel()
        fileUploader.cancel()
        requestId = null
        currentResult?.let {
            val lastContent= it.value?.result
            if (isNewQues){
                currentResult?.value = AlteFenResult(lastContent, AnswerStatus.MANUAL_STOP)
            }else{
                currentResult?.value = AlteFenResult(lastContent, AnswerStatus.STOP)
            }

        }
    }

    /**
     * The STATE values match SearchState. GENERATE_ANSWER and GENERATE_DEFAULT select the mode in
     * generateAnswersOrDefault.
     */
    companion object {
        const val STATE_SEARCH = 0
        const val STATE_INPUT = 1
        const val STATE_GENERATING = 2
        const val STATE_ANSWER = 3
        const val STATE_HISTORY = 4

        const val SUGGESTION_STATE_REQUESTING = 1
        const val SUGGESTION_STATE_ERROR = 2
        const val SUGGESTION_STATE_LOCAL_SUCCESS = 4

        const val MAX_SUGGESTION_COUNT = 3
        private const val GENERATE_ANSWER = 3
        private const val GENERATE_DEFAULT = 2
    }

    /**
     * With SOURCE retention this only helps lint check setState arguments; nothing is enforced at
     * run time.
     */
    @IntDef(
        STATE_SEARCH,
        STATE_INPUT,
        STATE_GENERATING,
        STATE_ANSWER,
        STATE_HISTORY
    )
    @Retention(AnnotationRetention.SOURCE)
    annotation class SearchState

    fun getStopLiveData() = stopLiveData
    /**
     * Points at the result of the bean most recently added by generateAnswers.
     */
    @JvmField
    var currentResult: MutableLiveData<AlteFenResult>? = null

}
