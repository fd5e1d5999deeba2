/*
 * Binds each AI answer bean to a RecyclerView row. It resets read timing, lays out the question,
 * file list, feedback and copy actions, then attaches LiveData observers whose handlers update the
 * answer text, related questions, follow-up list, sources and mixed-out media as those values
 * change. Observers use the hosting context as lifecycle owner and are tracked per item view, so
 * each rebind of a recycled view first removes the observers from its previous bind. Read timing
 * lives in the shared ReadTimer fields: bindItem restarts it, and reportReadFinish, scanning
 * visible rows, reports each answer once and clears it. The report methods add strategy fields
 * taken from the registered AiAnswerConfig service.
 */
package com.mi.ai.search.business.answers

import app.finder.base.ItemViewHolder
import app.finder.base.BaseFinderAdapter
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import builder.ImageLoaderBuilder
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.mi.ai.search.business.answers.bean.AiAnswerSource
import com.mi.ai.search.business.answers.bean.AlteFenBean
import com.mi.ai.search.business.answers.bean.MixOutData
import com.mi.ai.search.business.answers.view.FadeLastLineTextView
import com.mi.ai.search.business.answers.view.TimedGradientMarkdownTypewriter
import config.AnswerConfig
import app.overlay.dpToPx
import app.media.MultiServiceProvider
import html.HtmlTagPlugin
import io.sentry.MixedUiHelper
import app.finder.adapter.SearchClickListener
import app.finder.adapter.SearchScrollListener
import loader.ImageLoader
import analytics.TrackParams
import reading.ReadTimer
import app.registry.AiAnswerConfig
import app.registry.ServiceRegistry
import ui.spans.CircleTagParser
import tracker.ReadTracker
import analytics.AnalyticsTracker
import java.util.ArrayList
import java.util.HashMap

/**
 * Items are untyped, but bindItem casts each one to AlteFenBean?, so a non-null item of any other
 * type throws ClassCastException there.
 */
class AiAnswerAdapter(context: Context, @JvmField val viewModel: AlteFenViewModel) :
    BaseFinderAdapter<Any?>(
        R.layout.item_ai_answer,
        context,
        null
    ) {
    /**
     * Cleared by startLottieAnimation each time it actually plays the loading animation.
     */
    var isAnimNeedStart = false
    /**
     * Set by startLottieAnimation; while true and the animation is not running, later calls to
     * that method do nothing.
     */
    var isLottieStarted = false
    /**
     * Reset to false at the start of every bindItem.
     */
    @JvmField
    var isItemBound = false
    /**
     * While this is null, reportReadFinish skips every row; its target is cast to AiAnswerAdapter
     * to read the output channel and source.
     */
    var readTracker: ReadTracker? = null
    /** The answer page that shows this list; a tapped question scrolls it. */
    var resultHolder: ResultViewHolder? = null
    /**
     * One instance per adapter, handed both to the circle-tag parser and to each row's source
     * navigator adapter.
     */
    val imageCache = AnswersBottomSheet(context)
    /**
     * Built in init after the HTML plugin with the circle handler has been added.
     */
    val imageLoader: ImageLoader
    /**
     * Looked up once at construction; when null, the report methods write the string "null" for
     * most strategy fields.
     */
    val strategyConfig: AiAnswerConfig?
    val scrollListener: SearchScrollListener
    /** The mixed-out media whose show event was reported. */
    val answerList = ArrayList<MixOutData?>()
    /** Removes the observers attached by the last bind of each item view. */
    private val itemObservers = HashMap<View, ArrayList<() -> Unit>>()

    /**
     * The circle handler must be registered on the plugin's renderer builder before the plugin is
     * added and the loader is built.
     */
    init {
        val imageLoaderBuilder = ImageLoaderBuilder(context)
        val htmlPlugin = HtmlTagPlugin()
        val circleTagHandler = CircleTagParser()
        circleTagHandler.context = context
        circleTagHandler.answer = imageCache
        // Registers the handler for the custom <circle> tag
        val rendererBuilder = htmlPlugin.rendererBuilder
        // Registering tag handlers on an already built renderer builder is refused with an
        // exception, which would abort adapter construction.
        if (rendererBuilder.isBuilt) {
            throw IllegalStateException("Builder has been already built")
        }
        for (tag in listOf("circle")) {
            rendererBuilder.tagHandlers[tag] = circleTagHandler
        }
        imageLoaderBuilder.addPlugin(htmlPlugin)

        this.imageLoader = imageLoaderBuilder.build()
        // The registry result is cast to the nullable type, so a missing service leaves
        // strategyConfig null instead of failing.
        this.strategyConfig = ServiceRegistry.getService() as AiAnswerConfig?

        // Navigation bar and padding sizes are looked up but not stored
        val resources = context.resources
        // getIdentifier returns 0 when no such resource exists, which skips the dimension lookup.
        val identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        // The global setting defaults to 0 when absent, so the height is read unless the setting
        // is present and non-zero.
        if (identifier > 0 && Settings.Global.getInt(context.contentResolver, "hide_gesture_line", 0) == 0) {
            resources.getDimensionPixelSize(identifier)
        }
        context.resources.getDimensionPixelSize(R.dimen.local_search_list_side_padding)

        // Constructed with this adapter and 3; it is added and removed as the adapter is attached
        // to and detached from a RecyclerView.
        scrollListener = SearchScrollListener(this, 3)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.addOnScrollListener(scrollListener)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        recyclerView.removeOnScrollListener(scrollListener)
    }

    override fun bindItem(
        holder: ItemViewHolder?,
        data: Any?,
    ) {
        val answer = data as AlteFenBean?
        val itemView = holder?.itemView ?: return
        // Runs the removal lambdas from this view's previous bind, then starts an empty list that
        // observeFor appends to. Without this, a recycled view would keep receiving updates from
        // the previous answer's LiveData.
        itemObservers.remove(itemView)?.forEach { it() }
        itemObservers[itemView] = ArrayList()
        // Read timing restarts for every bound answer
        answer?.let {
            // The three timer fields are zeroed, and then the start is set to the bean's new start
            // time, so reportReadFinish measures from this bind.
            ReadTimer.readStart = 0L
            ReadTimer.readFlag = false
            ReadTimer.readOffset = 0L
            it.startReadTime = System.currentTimeMillis()
            ReadTimer.readStart = it.startReadTime
        }
        isItemBound = false
        val questionView = itemView.findViewById<FadeLastLineTextView>(R.id.question)
        val expandView = itemView.findViewById<ImageView>(R.id.iv_expand_answer)
        val fileListView = itemView.findViewById<RecyclerView>(R.id.rv_file_list)
        val answerView = itemView.findViewById<TimedGradientMarkdownTypewriter>(R.id.mdtv_answer)
        answerView.setTextIsSelectable(true)
        answerView.isLongClickable = true
        val divider = itemView.findViewById<View>(R.id.item_divider)
        // A recycled question view may still be expanded from its previous item; it is collapsed
        // before the new text is set.
        val expanded = questionView.expanded
        if (expanded) {
            questionView.expanded = !expanded
        }
        // A new global layout listener is added on every bind; it receives the question view, this
        // adapter and the expand button.
        questionView.viewTreeObserver.addOnGlobalLayoutListener(
            LineCountVisibilityListener(questionView, this, expandView)
        )
        expandView.setOnClickListener(
            SearchClickListener(
                expandView,
                questionView,
                this,
                10
            )
        )
        val nextAnswer = answer
        val nextData = data
        var hasQuestion = true
        val question = nextAnswer?.question
        // A null or empty question hides the question view.
        if (question == null || question.length == 0) {
            hasQuestion = false
        }
        val answers = dataList
        // Position of this item in dataList, or -1 when the item or list is null, the list is
        // empty, or indexOf finds no equal element. For example, the first answer gets 0.
        val index = if ((nextData != null && answers != null)) {
            if (!answers.isEmpty()) {
                dataList.indexOf(nextData)
            } else {
                -1
            }
        } else {
            -1
        }
        questionView.visibility = if (hasQuestion) View.VISIBLE else View.GONE
        questionView.setText(nextAnswer?.question)
        val marginParams = questionView.apply {

            if (nextAnswer?.pickFileBean != null) {
                val pickFileBean = nextAnswer.pickFileBean!!

                if (pickFileBean.fileList.isNotEmpty() && hasQuestion) {
                    val marginParams = layoutParams as ViewGroup.MarginLayoutParams
                    marginParams.topMargin = dpToPx(18)
                    layoutParams = marginParams
                }
            }
        }.layoutParams as ViewGroup.MarginLayoutParams
        // Every row except index 0 gets the divider and a 48dp gap; a row whose index is -1 also
        // takes this branch.
        if (index != 0) {
            divider.visibility = View.VISIBLE
            marginParams.topMargin = dpToPx(48)
        } else {
            divider.visibility = View.GONE
            marginParams.topMargin = 0
        }
        questionView.layoutParams = marginParams
        bindFileList(fileListView, nextAnswer)
        answerView.setMovementMethod(null)
        answerView.setLongClickable(false)
        val detailBar = itemView.findViewById<View>(R.id.network_no_wifi_container)
        val errorView = itemView.findViewById<View>(R.id.no_content_holder)
        val colorView = itemView.findViewById<RecyclerView>(R.id.rv_scs_item_recycler_view)
        val messageView = itemView.findViewById<View>(R.id.rl_deep_think_receipt)
        val animationView = itemView.findViewById<ConstraintLayout>(R.id.call_tip_container)
        val lottieAnimationView = itemView.findViewById<LottieAnimationView>(R.id.lottie_animation)
        val loadingTextView = itemView.findViewById<TextView>(R.id.tv_loading)
        val feedbackLayout = itemView.findViewById<FrameLayout>(R.id.layout_feedback)
        val layoutDislike = itemView.findViewById<LinearLayout>(R.id.layout_dislike)
        val layoutLike = itemView.findViewById<LinearLayout>(R.id.layout_like)
        val issueFeedbackLayout = itemView.findViewById<View>(R.id.layout_issue_feedback)
        val sourceRecyclerView = itemView.findViewById<RecyclerView>(R.id.rv_source)
        val clTimeSource = itemView.findViewById<View>(R.id.cl_time_source)
        val layoutLoad = itemView.findViewById<View>(R.id.layout_load)
        val layoutDislikeInner = itemView.findViewById<View>(R.id.layout_dislike_inner)
        val layoutLikeInner = itemView.findViewById<View>(R.id.layout_like_inner)
        val tvLikeFeedback = itemView.findViewById<View>(R.id.tv_like_feedback)
        val layoutCopy = itemView.findViewById<View>(R.id.layout_copy)
        // Only the last row shows the copy action; with three answers, only index 2 does.
        layoutCopy.visibility = if (index == (dataList.size) - 1) View.VISIBLE else View.GONE
        // When the answer is null, none of these listeners or selection states are set.
        answer?.let { answersBean ->
            layoutCopy.setOnClickListener(AnswerClickListener(this, index, answersBean, 0))
            // The like and dislike listeners each get the other view as well, with modes 0 and 1
            // respectively.
            layoutLoad.setOnClickListener(
                FeedbackClickListener(
                    layoutLoad,
                    layoutDislikeInner,
                    answersBean,
                    this,
                    0
                )
            )
            layoutDislikeInner.setOnClickListener(
                FeedbackClickListener(
                    layoutDislikeInner,
                    layoutLoad,
                    answersBean,
                    this,
                    1
                )
            )
            layoutLikeInner.setOnClickListener(CopySearchClickListener(this, answersBean, 0))
            // The selection states mirror the bean's like and notLike flags.
            layoutLoad.isSelected = answersBean.like
            layoutDislikeInner.isSelected = answersBean.notLike
            tvLikeFeedback.setOnClickListener(CopySearchClickListener(this, answersBean, 1))

            // The like-feedback view is hidden only when the answer carries a non-empty
            // picked-file list; it is visible without a pickFileBean or with an empty list.
            answersBean.pickFileBean?.let {
                val nextPickFileBean = it
                tvLikeFeedback.visibility = if ((nextPickFileBean.fileList.isNotEmpty())) View.GONE else View.VISIBLE
            } ?: run { tvLikeFeedback.visibility = View.VISIBLE }
        }
        val answerListView = itemView.findViewById<ViewGroup>(R.id.answer_list)
        val statusTipView = itemView.findViewById<TextView>(R.id.tv_status_text)
        // Both start hidden on each bind; the observed state handlers decide what to reveal.
        answerListView.visibility = View.GONE
        animationView.visibility = View.GONE
        answerListView.setOnClickListener(AnswerActionListener(this, 0))

        val skeletonProgressBar = itemView.findViewById<View>(R.id.ai_skeleton_progressbar)
        skeletonProgressBar.visibility = View.GONE
        // The result handler receives every view it may switch, plus this adapter, the bean and
        // the row index.
        answer?.let { bean ->
            bean.result?.let {
                observeFor(
                    itemView, it,
                    AnswersStateHandler(
                        answerView,
                        detailBar,
                        errorView,
                        feedbackLayout,
                        layoutDislike,
                        layoutLike,
                        messageView,
                        issueFeedbackLayout,
                        colorView,
                        answerListView,
                        sourceRecyclerView,
                        clTimeSource,
                        this,
                        itemView,
                        bean,
                        index,
                        animationView,
                        fileListView,
                        lottieAnimationView,
                        loadingTextView
                    )::invoke
                )
            }
        }
        // A new related-question adapter is created on each bind and filled by the
        // relatedQuestions observer.
        val relatedQuestionAdapter = SuggestionAdapter(context, viewModel, 0)
        colorView.adapter = relatedQuestionAdapter
        nextAnswer?.let { bean ->
            bean.relatedQuestions?.let {
                observeFor(
                    itemView, it,
                    ResultCallbackImpl(
                        relatedQuestionAdapter,
                        bean,
                        colorView,
                        0
                    )::invoke
                )
            }
        }
        nextAnswer?.let { bean ->
            bean.additionalQuestion?.let {
                observeFor(
                    itemView, it,
                    AiAnswerRenderCallback(
                        index,
                        this,
                        statusTipView,
                        bean,
                        answerListView
                    )::invoke
                )
            }
        }

        // Same view as sourceRecyclerView above; it gets a fresh horizontal navigator adapter for
        // this answer.
        val nextAnswerListView = itemView.findViewById<RecyclerView>(R.id.rv_source)
        val navigatorDialog = AnswerNavigatorDialog(context, nextAnswer, imageCache)
        nextAnswerListView.adapter = navigatorDialog
        nextAnswerListView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        // A fresh list on each bind, shared only with this row's source handler.
        val stateHandlerAdapter = ArrayList<String>()
        nextAnswer?.let { bean ->
            bean.source?.let {
                observeFor(
                    itemView, it,
                    AnswerSourceHandler(
                        stateHandlerAdapter,
                        bean,
                        nextAnswerListView,
                        navigatorDialog,
                        this,
                        answerView,
                        skeletonProgressBar
                    )::invoke
                )
            }
        }

        // Shared between the mix-out list listener and the source observer
        val mixOutState = kotlin.jvm.internal.Ref.ObjectRef<MixOutData?>()
        // Same view as clTimeSource; the mix-out handler receives it as the citation layout.
        val layoutCitation = itemView.findViewById<View>(R.id.cl_time_source)
        val listView = itemView.findViewById<RecyclerView>(R.id.list_view)
        // The list listener takes mode 1, this adapter and the shared holder.
        val adapter = MixOutAdapter(context, PickFileObserver(1, this, mixOutState))
        listView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        listView.setAdapter(adapter)

        nextAnswer?.let { bean ->
            bean.source?.let {
                // A second observer on the same source LiveData; MixOutHandler is passed as the
                // Observer itself rather than through invoke.
                observeFor(
                    itemView, it,
                    MixOutHandler(
                        mixOutState,
                        bean,
                        layoutCitation,
                        this,
                        adapter
                    )
                )
            }
        }
    }

    /**
     * Observes with the adapter's context cast to LifecycleOwner, so a context that is not one
     * throws. The removal lambda is stored only if bindItem has already created this view's list,
     * which it does before any call.
     */
    private fun <T> observeFor(itemView: View, liveData: LiveData<T>, observer: Observer<in T>) {
        liveData.observe(context as LifecycleOwner, observer)
        itemObservers[itemView]?.add { liveData.removeObserver(observer) }
    }

    /**
     * Hides the list when the view is null, or when there is no pickFileBean or its file list is
     * empty. Otherwise it shows the files horizontally with a new adapter on each call.
     */
    fun bindFileList(
        fileListView: RecyclerView?,
        data: AlteFenBean?,
    ) {
        if (fileListView == null) return
        val pickFileBean = data?.pickFileBean
        val fileList = pickFileBean?.fileList
        if (fileList == null || fileList.isEmpty()) {
            fileListView.visibility = View.GONE
            return
        }
        fileListView.visibility = View.VISIBLE
        fileListView.layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // The decoration is added only once per view, so rebinding a recycled list does not stack
        // extra spacing.
        if (fileListView.itemDecorationCount == 0) {
            val spacing = dpToPx(12)
            val sideSpacing = dpToPx(20)
            fileListView.addItemDecoration(
                ItemSpacingDecoration(
                    spacing,
                    sideSpacing,
                    0
                )
            )
        }
        // The UI helper is given code 14, the bean, this adapter and false.
        val fileListAdapter = FileListAdapter(
            context,
            MixedUiHelper(14, data, this, false),
            true,
        )
        fileListView.adapter = fileListAdapter
        val pickFileBean1 = data?.pickFileBean
        fileListAdapter.setList(pickFileBean1?.fileList)
    }

    /**
     * Sends an ai_answer_click event with the action type, channel, source and strategy fields.
     * Error code and intent are added only when mix-out data is given, with an empty intent when
     * it is null.
     */
    fun reportAnswerClick(actionType: Int, data: MixOutData?) {
        val contentProperties = TrackParams(0).apply {
            this["type"] = actionType.toString()
            this["output_channel"] = viewModel.outputChannel
            this["from"] = viewModel.fromSource
            // strategyConfig is cast to AnswerConfig; when it is null the whole expression is null
            // and toString stores "null".
            this["text_strategy"] = strategyConfig?.let { (it as AnswerConfig).getStrategy().textStrategy }.toString()
            this["multimodal_strategy"] = strategyConfig?.let { (it as AnswerConfig).getStrategy().multimodalStrategy }.toString()
            if (data != null) {
                this["ai_answer_multimodal_error_code"] = data.multimodalErrorCode.toString()
                this["ai_answer_intent"] = data.intent?.toString() ?: ""
            }
            // Unlike the fields above, this one is not wrapped in toString, so a missing config
            // stores null instead of "null".
            this["gemini_config"] = strategyConfig?.let { (it as AnswerConfig).getStrategy().geminiConfig.toString() }
        }
        AnalyticsTracker.track("ai_answer_click", contentProperties)
    }

    /**
     * Sends api_request_fail immediately with the reason, type "1" and gemini_config; linkedMapOf
     * keeps keys in insertion order.
     */
    fun reportRequestFailure(reason: Int) {
        val errorProperties = linkedMapOf<String, Any?>(
            "reason" to reason,
            "type" to "1",
        ).also { properties ->
            properties["gemini_config"] = strategyConfig?.let { (it as AnswerConfig).getStrategy().geminiConfig }.toString()
        }
        AnalyticsTracker.trackEventNow("api_request_fail", errorProperties)
    }

    /**
     * Plays the loading animation when it has not started yet or is currently running. For
     * example, a first call plays it, and a later call while it is stopped does nothing. A running
     * animation is cancelled before being replayed.
     */
    fun startLottieAnimation(itemView: View) {
        val animationView = itemView.findViewById<LottieAnimationView>(R.id.lottie_animation)
        val loadingTextView = itemView.findViewById<TextView>(R.id.tv_loading)
        if (!isLottieStarted || animationView.isAnimating) {
            isLottieStarted = true
            animationView.cancelAnimation()
            MultiServiceProvider.playAnimator(context, animationView, R.drawable.ai_answer_lottie_animation_bg, false, 0, 0)
            MultiServiceProvider.animateView(loadingTextView, AnimationConfig(1.0f, 0.0f), false, 0, 0)
            isAnimNeedStart = false
        }
    }

    companion object {
        /**
         * Shows the like, dislike and load action views of a row together; hideActionViews is the
         * inverse.
         */
        fun showActionViews(itemView: View) {
            val loadView = itemView.findViewById<View>(R.id.layout_load)
            val dislikeInnerView = itemView.findViewById<View>(R.id.layout_dislike_inner)
            val likeInnerView = itemView.findViewById<View>(R.id.layout_like_inner)
            loadView.visibility = View.VISIBLE
            dislikeInnerView.visibility = View.VISIBLE
            likeInnerView.visibility = View.VISIBLE
        }

        fun hideActionViews(itemView: View) {
            val loadView = itemView.findViewById<View>(R.id.layout_load)
            val dislikeInnerView = itemView.findViewById<View>(R.id.layout_dislike_inner)
            val likeInnerView = itemView.findViewById<View>(R.id.layout_like_inner)
            loadView.visibility = View.GONE
            dislikeInnerView.visibility = View.GONE
            likeInnerView.visibility = View.GONE
        }

        /**
         * For each visible row, checks whether its issue-feedback view lies wholly inside the
         * window. It then reports one ai_content_finish_read event for a not yet reported answer
         * while ReadTimer is running.
         */
        fun reportReadFinish(adapter: AiAnswerAdapter, listView: RecyclerView) {
            val layoutManagerCandidate = listView.layoutManager
            val layoutManager = layoutManagerCandidate as? LinearLayoutManager ?: return
            val startIndex = layoutManager.findFirstVisibleItemPosition()
            val endIndex = layoutManager.findLastVisibleItemPosition()
            for (position in startIndex..endIndex) {
                val itemView = layoutManager.findViewByPosition(position) ?: continue
                val issueFeedbackView = itemView.findViewById<View>(R.id.layout_issue_feedback) ?: continue
                // An answer counts as read once its feedback bar is fully inside the visible window area
                val visibleFrame = Rect()
                val activity = adapter.context as? Activity
                activity?.window?.decorView?.getWindowVisibleDisplayFrame(visibleFrame)
                // When the frame stays empty, for example when the context is not an Activity, the
                // full display size is used instead.
                if (visibleFrame.isEmpty) {
                    val displayMetrics = Resources.getSystem().displayMetrics
                    visibleFrame.set(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels - dpToPx(78))
                } else {
                    // The bottom 78dp is excluded. If dpToPx(78) gives 234, a frame bottom of 2400
                    // becomes 2166.
                    visibleFrame.bottom -= dpToPx(78)
                }
                val viewRect = Rect()
                issueFeedbackView.getGlobalVisibleRect(viewRect)
                // contains needs full containment, so a partly hidden feedback bar does not count.
                if (!visibleFrame.contains(viewRect)) continue
                val answerBean = adapter.dataList.getOrNull(position) as AlteFenBean? ?: continue
                val tracker = adapter.readTracker ?: continue
                // A zero readStart means timing was cleared. Because a report clears it, any other
                // rows in the same pass are skipped.
                if (!answerBean.isReported && ReadTimer.readStart != 0L) {
                    // A clock earlier than the recorded start would give a negative duration, so
                    // the row is skipped.
                    if (System.currentTimeMillis() < ReadTimer.readStart) continue
                    val answerInfo = answerBean.source.value?.mixOutData
                    // Type "1" marks the first answer and "2" any later one.
                    val durationType = if (position == 0) "1" else "2"
                    val trackedViewModel = (tracker.target as AiAnswerAdapter).viewModel
                    val outputChannel = trackedViewModel.outputChannel
                    val sourceLabel = trackedViewModel.fromSource
                    // Elapsed time plus the stored offset; start 10000, now 25000 and offset 2000
                    // give "17000".
                    val durationMs = (System.currentTimeMillis() - ReadTimer.readStart + ReadTimer.readOffset).toString()
                    // Without mix-out data this becomes the string "null", and the intent becomes
                    // empty.
                    val errorCode = answerInfo?.multimodalErrorCode.toString()
                    val intent = answerInfo?.intent?.toString().orEmpty()
                    val extra = HashMap<String, Any?>().apply {
                        put("type", durationType)
                        put("duration_ms", durationMs)
                        put("output_channel", outputChannel)
                        put("from", sourceLabel)
                        put("ai_answer_multimodal_error_code", errorCode)
                        put("ai_answer_intent", intent)
                        // The config service is looked up again for each field rather than reusing
                        // the adapter's strategyConfig.
                        put("text_strategy", (ServiceRegistry.getService() as AiAnswerConfig?)?.let { (it as AnswerConfig).getStrategy().textStrategy }.toString())
                        put("multimodal_strategy", (ServiceRegistry.getService() as AiAnswerConfig?)?.let { (it as AnswerConfig).getStrategy().multimodalStrategy }.toString())
                        put("gemini_config", (ServiceRegistry.getService() as AiAnswerConfig?)?.let { (it as AnswerConfig).getStrategy().geminiConfig }.toString())
                    }
                    AnalyticsTracker.track("ai_content_finish_read", extra)
                    // Clearing the timer and flagging the bean keeps this answer from being
                    // reported twice.
                    ReadTimer.readStart = 0L
                    ReadTimer.readFlag = false
                    ReadTimer.readOffset = 0L
                    answerBean.isReported = true
                }
            }
        }

        /**
         * Returns null when the answer, its source LiveData or its current value is null.
         */
        @JvmStatic
        fun extractMixOutData(answer: AlteFenBean?): MixOutData? =
            answer?.source?.value?.mixOutData

    }
}
