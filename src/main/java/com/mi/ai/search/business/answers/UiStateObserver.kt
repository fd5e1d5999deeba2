/*
 * Turns LiveData values into view changes on the input controller. Kind 0 shows or hides the dim
 * layer, the panels and the answer or voice button from a result status. Kind 1 fills the
 * suggestion list. Kind 2 reacts to page-state changes. Kind 3 restyles the mode switch. Other
 * kinds open or close the add panel. While handling page state 3, a kind-2 instance attaches a new
 * kind-0 observer to the current result, wrapped in ObserverAdapter. observedResult ensures each
 * result LiveData is attached only once per instance.
 */
package com.mi.ai.search.business.answers

import analytics.AnalyticsTracker
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.mi.ai.search.R
import com.mi.ai.search.business.answers.bean.AlteFenResult
import com.mi.ai.search.business.answers.bean.SuggestInfo
import app.ui.util.UiUtils

/**
 * kind 0 takes an AlteFenResult, 1 a list of strings, 2 and 3 nullable Ints, and any other kind
 * a nullable Boolean.
 */
internal class UiStateObserver(private val owner: AlteFenInputController, private val kind: Int) :
    Function1<Any?, Unit> {

    /**
     * Holds the last result LiveData this instance attached to; the identity check below uses it
     * to avoid adding a second observer to the same LiveData.
     */
    private var observedResult: Any? = null

    override fun invoke(data: Any?) {
        when (kind) {
            0 -> {
                val status = (data as AlteFenResult).getStatus()
                val host = owner
                // Status ordinals work in pairs: 0 and 1 show the answer button, 2 and 3 add the
                // dim layer and the voice button, and 4 and 5 hide the root. Any other ordinal
                // throws.
                when (status.ordinal) {
                    0, 1 -> {
                        host.dimView.setVisibility(View.GONE)
                        host.rootView.setVisibility(View.VISIBLE)
                        host.bottomPanel.setVisibility(View.VISIBLE)
                        host.answerButton.setVisibility(View.VISIBLE)
                        host.voiceButton.setVisibility(View.GONE)
                    }
                    2, 3 -> {
                        host.dimView.setVisibility(View.VISIBLE)
                        host.rootView.setVisibility(View.VISIBLE)
                        host.bottomPanel.setVisibility(View.VISIBLE)
                        host.answerButton.setVisibility(View.GONE)
                        host.voiceButton.setVisibility(View.VISIBLE)
                    }
                    // The bottom panel is left as it was for ordinals 4 and 5.
                    4, 5 -> {
                        host.dimView.setVisibility(View.GONE)
                        host.rootView.setVisibility(View.GONE)
                        host.answerButton.setVisibility(View.GONE)
                        host.voiceButton.setVisibility(View.VISIBLE)
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            1 -> {
                val suggestions = data as List<*>
                val host = owner
                if (suggestions.isNotEmpty()) {
                    val suggestionItems = ArrayList<SuggestInfo>()
                    // Each entry becomes a SuggestInfo with 1 as its second argument; an element
                    // that is not a String throws ClassCastException.
                    for (suggestion in suggestions) {
                        suggestionItems.add(
                            SuggestInfo(
                                suggestion as String, 1
                            )
                        )
                    }

                    host.suggestionList.setPadding(host.dpToPx(16), host.dpToPx(0), host.dpToPx(16), host.dpToPx(8))

                    host.suggestionsAdapter.setItems(suggestionItems)
                    // isSending is set when page state 2 arrives. The first non-empty suggestion
                    // list after that logs one event and clears the flag.
                    if (host.isSending) {
                        AnalyticsTracker.trackEvent("ai_input_associated", "action", "1")
                        host.isSending = false
                    }
                    val currentState = host.viewModel.pageState.getValue()
                    // Suggestions are filled in any page state but made visible only in state 2.
                    if (currentState != null && currentState == 2) {
                        host.suggestionList.setVisibility(View.VISIBLE)
                    }
                } else {

                    val config = host.aiConfig
                    val maxFileCount = host.viewModel.pickFileManager.getFileCount()
                    // An empty list clears and hides the suggestions unless files are picked and
                    // fileSuggestionMode is 2; for example, with 2 files and mode 2, the current
                    // list stays.
                    if (maxFileCount == 0 || config == null || config.getInfo().fileSuggestionMode != 2) {
                        host.suggestionsAdapter.setItems(null as List<out SuggestInfo>?)
                        host.suggestionList.setVisibility(View.GONE)
                    }
                }
            }
            2 -> {
                val t = data as Int?
                val host = owner
                val inputBox = host.inputBox
                val activity = host.activity
                val viewModel = host.viewModel
                // Page state 1 resets the input area: it hides the suggestions and answer button,
                // sets the hint, clears the text and picked files, and drops focus and the
                // keyboard.
                if (t != null && t == 1) {
                    host.rootView.setVisibility(View.VISIBLE)
                    host.suggestionList.setVisibility(View.GONE)
                    host.answerButton.setVisibility(View.GONE)
                    val context: Context = activity
                    val input: EditText = inputBox
                    val cfg = host.aiConfig
                    if (cfg != null && cfg.getInfo().hintMode == 2) {
                        // With hintMode 2, the history rotates through the hint view; for example,
                        // [a,b,c] shows a and becomes [b,c,a].
                        val history = host.suggestionHistory
                        if (history != null && history.isNotEmpty()) {
                            val first = history[0]
                            val inputHintView = host.inputHintView
                            inputHintView.setText(first as CharSequence?)
                            val last = history.removeAt(0)
                            // A null entry removed from the front is not added back, so it leaves
                            // the rotation.
                            if (last != null) {
                                history.add(last)
                            }
                            // The hint view shows the text instead, so the input's own hint is
                            // emptied.
                            input.setHint("")
                            inputHintView.setVisibility(View.VISIBLE)
                            input.setText(null)
                            host.scheduleHide()
                        } else {
                            input.setHint(context.getString(R.string.search_result_input_hint))
                            input.setText(null)
                        }
                    } else {
                        input.setHint(context.getString(R.string.search_result_input_hint))
                        input.setText(null)
                    }
                    host.viewModel.pickFileManager.liveData.postValue(null)
                    input.clearFocus()
                    UiUtils.hideSoftInput(context, input.getWindowToken())
                } else {
                    // Page state 2 shows the root and marks a send in progress, 3 clears
                    // suggestions and input, 4 hides the root, 0 finishes the activity, and null
                    // or other values do nothing.
                    if (t == null || t != 2) {
                        if (t != null && t == 3) {
                            host.suggestionList.setVisibility(View.GONE)
                            val liveData = viewModel.lazyLiveData
                            val value = liveData.getValue() as List<*>?
                            val isNotEmpty = value?.isNotEmpty() == true
                            // The empty list is posted only when something is shown, which avoids
                            // a needless notification.
                            if (isNotEmpty) {
                                liveData.postValue(emptyList())
                            }
                            host.resetInput()
                            inputBox.setText(null)

                            val liveDataResult = viewModel.currentResult
                            // Identity comparison means a result LiveData gets an observer only
                            // when the view model holds a different instance.
                            if (liveDataResult != null && liveDataResult !== observedResult) {
                                observedResult = liveDataResult
                                val resultObserver = UiStateObserver(host, 0)
                                val observerAdapter = ObserverAdapter(0, resultObserver)
                                // Bound to the host's lifecycle owner, so LiveData removes this
                                // observer when that lifecycle is destroyed.
                                liveDataResult.observe(host.lifecycleOwner, observerAdapter)
                            }
                        } else if (t != null && t == 4) {
                            host.rootView.setVisibility(View.GONE)
                        } else if (t != null && t == 0) {
                            activity.finish()
                            // Nothing more is done once the activity is finishing.
                            return
                        }
                    } else {
                        host.rootView.setVisibility(View.VISIBLE)
                        host.answerButton.setVisibility(View.GONE)
                        host.isSending = true
                    }

                }
            }
            3 -> {
                val state = data as Int?
                val host = owner
                // Mode state 3 uses the once icon with the selected background, 1 the temporary
                // style, and 2 the selected style; null or any other value leaves the button
                // unchanged.
                if (state == null || state != 3) {
                    if (state == null || state != 1) {
                        if (state != null && state == 2) {
                            host.modeSwitchButton.setBackground(host.activity.getDrawable(R.drawable.selector_mode_button_bg_selected))
                            val icon = host.activity.getDrawable(R.drawable.ai_answer_mode_icon)
                            host.modeIcon.setImageDrawable(icon)
                            val color = host.activity.getColor(R.color.mode_text_selected)
                            host.modeLabel.setTextColor(color)
                        }
                    } else {
                        host.modeSwitchButton.setBackground(host.activity.getDrawable(R.drawable.selector_mode_button_bg_temporary))
                        val icon = host.activity.getDrawable(R.drawable.ai_answer_mode_icon_temporary)
                        host.modeIcon.setImageDrawable(icon)
                        val color = host.activity.getColor(R.color.mode_text_temporary)
                        host.modeLabel.setTextColor(color)
                    }
                } else {
                    host.modeSwitchButton.setBackground(host.activity.getDrawable(R.drawable.selector_mode_button_bg_selected))
                    val icon = host.activity.getDrawable(R.drawable.ai_answer_mode_icon_once)
                    host.modeIcon.setImageDrawable(icon)
                    val color = host.activity.getColor(R.color.mode_text_once)
                    host.modeLabel.setTextColor(color)
                }
            }
            else -> {
                // true opens the add panel, false closes it, and null throws.
                val status = data as Boolean?
                val host = owner
                if (status == true) {
                    val fileCount = host.viewModel.pickFileManager.getFileCount()
                    val root = host.rootView
                    // The file bar is hidden while files are already picked and shown when none
                    // are.
                    if (fileCount > 0) {
                        root.findViewById<LinearLayout>(R.id.file_bar_container).visibility = View.GONE
                    } else {
                        root.findViewById<LinearLayout>(R.id.file_bar_container).visibility = View.VISIBLE
                    }

                    // The suggestionsShown guard makes repeated true values do nothing after the
                    // first; opening also rotates the add button to 45 degrees.
                    if (!host.suggestionsShown) {
                        host.containerLayout.visibility = View.VISIBLE
                        host.hideBottomViews()
                        host.suggestionsShown = true
                        host.rotateAddButton(45f)
                    }
                } else if (status == false) {
                    // Closing happens only if the panel is open, and it turns the add button back
                    // to 0 degrees.
                    if (host.suggestionsShown) {
                        host.hideBottomViews()
                        host.suggestionsShown = false
                        host.rotateAddButton(0f)
                    }
                } else {
                    throw NoWhenBranchMatchedException()
                }
            }
        }
    }
}
