/*
 * Dispatches LiveData values by functionId: id 0 sends page states to handlePageState, id 1 sends
 * answer lists to handleAnswerList, and any other id maps a state onto an AlteFenActivity's
 * enterMode. ResultViewHolder registers id 0 on pageState when it is created. handlePageState
 * registers id 1 on the answers only while inflating the result view, so lists arrive only once
 * the RecyclerView and adapter exist. Both handlers share holder fields such as isLoaded,
 * lastState, startFlag and adapter.
 */
package com.mi.ai.search.business.answers

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.AnalyticsTracker
import config.AnswerConfig
import tracker.ReadTracker
import analytics.TrackParams

/**
 * Each call casts target to the type that its branch expects, so a functionId must be paired with
 * a matching target.
 */
class AnswerActionHandler(private val target: Any?, private val functionId: Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (functionId) {
            0 -> target.handlePageState(p1 as Int?)
            1 -> target.handleAnswerList(p1 as List<*>)
            else -> {
                val state = p1 as Int
                val activity = target as AlteFenActivity
                when (state) {
                    2 -> activity.enterMode = 2
                    3 -> activity.enterMode = 3
                    // State 1 sets enterMode to 4 only on the first load. Any other state leaves
                    // enterMode unchanged.
                    1 -> {
                        if (activity.viewModel.isFirstLoad) {
                            activity.enterMode = 4
                        }
                    }
                }
            }
        }
    }
}

private fun Any?.handlePageState(state: Int?) {
    (this as ResultViewHolder).apply {
        // Any state but 3, null included, hides the view and clears lastState and isLoaded, so the
        // next state 3 runs the show path and its tracking again.
        if (state == null || state != 3) {
            resultView?.visibility = View.GONE
            lastState = null
            isLoaded = false
        } else if (!isLoaded) {
            val view = resultView
            // The stub is inflated only once. Later shows reuse the view and reset the scroll to
            // the top.
            if (view == null) {
                val inflated: View? = resultStub.inflate()
                resultView = inflated
                recyclerView = inflated?.findViewById<RecyclerView>(2131428579)
                val manager = LinearLayoutManager(context, 1, false)
                layoutManager = manager
                recyclerView?.layoutManager = manager
                val answerAdapter = AiAnswerAdapter(context, viewModel)
                answerAdapter.readTracker = ReadTracker(answerAdapter)
                answerAdapter.resultHolder = this
                adapter = answerAdapter
                recyclerView?.adapter = answerAdapter
                recyclerView?.setOnTouchListener(TouchListener(this, 1))
                viewModel.getAnswers().observe(context as LifecycleOwner, AnswerActionHandler(this, 1))
            } else {
                recyclerView = view.findViewById<RecyclerView>(2131428579)
                recyclerView?.scrollToPosition(0)
            }
            isLoaded = true
            // Lets the first list that arrives while generating, after this show, replace the
            // adapter in handleAnswerList.
            startFlag = true
            resultView?.visibility = View.VISIBLE
            // The show event is tracked once per change of pageState. After a hide, lastState is
            // null, so the next show tracks again.
            if (lastState != viewModel.pageState.value) {
                lastState = viewModel.pageState.value
                val params = TrackParams(0)
                params["from"] = mFrom
                // Sources "5" and "6" are reported as "4" and "5". The return leaves
                // handlePageState after lastState and visibility are already set.
                val questionFrom = when (viewModel.fromSource) {
                    // 来源为"4"时不上报
                    "4" -> return
                    "5" -> "4"
                    "6" -> "5"
                    else -> viewModel.fromSource
                }
                params["question_from"] = questionFrom
                params["is_history"] = if (viewModel.isGenerating) "1" else "0"
                val answerConfig = geminiConfig as AnswerConfig?
                params["multi_input_guide_switch"] = answerConfig?.config?.multiInputGuideSwitch.toString()
                params["text_strategy"] = answerConfig?.config?.textStrategy.toString()
                params["multimodal_strategy"] = answerConfig?.config?.multimodalStrategy.toString()
                // The three fields above become the text "null" when the config is missing, but
                // gemini_config falls back to "0".
                params["gemini_config"] = answerConfig?.config?.geminiId?.toString() ?: "0"
                AnalyticsTracker.track("ai_answer_show", params)
            }
        }
    }
}

private fun Any?.handleAnswerList(list: List<*>) {
    // An empty list is ignored, so the adapter keeps its previous items.
    if (list.isEmpty()) return
    val holder = this as ResultViewHolder
    holder.apply {
        // startFlag is cleared here, so later lists in the same show go to the existing adapter
        // through submitList.
        if (viewModel.isGenerating && startFlag) {
            startFlag = false
            adapter = AiAnswerAdapter(context, viewModel).apply {
                readTracker = ReadTracker(this)
                resultHolder = holder
                submitList(list)
            }
            recyclerView?.adapter = adapter
            recyclerView?.scrollToPosition(0)
        } else {
            adapter?.submitList(list)
            // Scrolls toward the newest item; with 3 items the target is index 2.
            if (list.size > 1) {
                scrollToItem(recyclerView, list.size - 1)
            }
        }
    }
}
