/*
 * Reacts to integer state values on an AlteFenContainer, with the type given at construction
 * picking one of two handlers. Type 0 treats the value as a page state from 1 to 4 and switches
 * the back icon, history button, answers view, result view and gradient view to match; other
 * values do nothing. Any other type shows or hides the answers list and the suggestion view for
 * values 1 to 6. Its path depends on whether the view model's interesting-question list has items.
 * The value is unboxed, so a null value throws NullPointerException.
 */
package com.mi.ai.search.business.answers;

import android.util.ArrayMap;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.AnalyticsTracker;
import app.registry.AiAnswerConfig;
import app.ui.util.UiUtils;
import app.util2.CommonUtils;
import history.HistoryPanel;

import java.util.List;

import config.AnswerConfig;

public final class AlteFenStateObserver implements Observer {
    public final /* synthetic */ int type;
    public final AlteFenContainer container;
    public final AlteFenViewModel viewModel;
    public AlteFenStateObserver(AlteFenContainer alteFenContainer, AlteFenViewModel alteFenViewModel, int i) {
        this.type = i;
        this.container = alteFenContainer;
        this.viewModel = alteFenViewModel;
    }

    @Override
    public final void onChanged(Object obj) {
        AlteFenViewModel alteFenViewModel = this.viewModel;
        AlteFenContainer alteFenContainer = this.container;
        int i = this.type;
        Integer num = (Integer) obj;
        switch (i) {
            case 0:
                int defaultState = AlteFenContainer.DEFAULT_VALUE;
                alteFenContainer.getClass();
                UiUtils.logDebug("AlteFenContainer", "pageState:" + num);
                // State 1 shows the answers and history views and resets the result holder: its
                // view is hidden, lastState is cleared and isLoaded is set false, the same reset
                // that state 4 performs.
                if (num.intValue() == 1) {
                    alteFenContainer.backButton.setImageResource(2131231659);
                    alteFenContainer.historyButton.setVisibility(View.VISIBLE);
                    alteFenContainer.answersView.setVisibility(View.VISIBLE);
                    ResultViewHolder resultViewHolder = alteFenContainer.state;
                    View view = resultViewHolder.resultView;
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    resultViewHolder.lastState = null;
                    resultViewHolder.isLoaded = false;
                    alteFenContainer.gradientView.setVisibility(View.GONE);
                    return;
                } else if (num.intValue() == 2) {
                    // State 2 keeps the history button visible but hides the answers view and the
                    // gradient, and it swaps in the same back icon as state 3.
                    alteFenContainer.backButton.setImageResource(2131231660);
                    alteFenContainer.answersView.setVisibility(View.GONE);
                    alteFenContainer.historyButton.setVisibility(View.VISIBLE);
                    alteFenContainer.gradientView.setVisibility(View.GONE);
                    return;
                } else if (num.intValue() == 3) {
                    // State 3 stamps the current time into the shared
                    // CommonUtils.lastStateChangeTime, hides the soft keyboard, and hides both the
                    // answers view and the history button.
                    CommonUtils.lastStateChangeTime = System.currentTimeMillis();
                    alteFenContainer.backButton.setImageResource(2131231660);
                    UiUtils.hideSoftInput(alteFenContainer.getContext(), alteFenContainer.getWindowToken());
                    alteFenContainer.answersView.setVisibility(View.GONE);
                    alteFenContainer.historyButton.setVisibility(View.GONE);
                    HistoryPanel historyPanel = alteFenContainer.backHandler;
                    if (historyPanel != null) {
                        RecyclerView recyclerView = historyPanel.recyclerView;
                        RecyclerView.LayoutManager layoutManager = recyclerView != null ? recyclerView.getLayoutManager() : null;
                        // Only a LinearLayoutManager can report positions here. A missing panel, a
                        // missing RecyclerView or any other manager type skips saving.
                        LinearLayoutManager linearLayoutManager = layoutManager instanceof LinearLayoutManager ? (LinearLayoutManager) layoutManager : null;
                        if (linearLayoutManager != null) {
                            // Remember the scroll position so it can be restored later
                            int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
                            // pendingScrollX gets the first visible adapter position and
                            // pendingScrollY the pixel top of that item's view, or 0 when the view
                            // is not laid out. For example, position 7 scrolled 40 px above the
                            // top stores 7 and -40. An empty list gives RecyclerView.NO_POSITION,
                            // which is -1.
                            historyPanel.pendingScrollX = firstPosition;
                            View firstView = linearLayoutManager.findViewByPosition(firstPosition);
                            historyPanel.pendingScrollY = firstView != null ? firstView.getTop() : 0;
                            return;
                        }
                        return;
                    }
                    return;
                } else if (num.intValue() == 4) {
                    // State 4 performs the same result reset as state 1, but it also hides the
                    // answers view and the keyboard. It copies the view model's isPendingDisplay
                    // into the history panel's pendingFlag when a panel exists.
                    alteFenContainer.answersView.setVisibility(View.GONE);
                    ResultViewHolder resultViewHolder2 = alteFenContainer.state;
                    View view2 = resultViewHolder2.resultView;
                    if (view2 != null) {
                        view2.setVisibility(View.GONE);
                    }
                    resultViewHolder2.lastState = null;
                    resultViewHolder2.isLoaded = false;
                    alteFenContainer.gradientView.setVisibility(View.GONE);
                    UiUtils.hideSoftInput(alteFenContainer.getContext(), alteFenContainer.getWindowToken());
                    HistoryPanel historyPanel2 = alteFenContainer.backHandler;
                    if (historyPanel2 != null) {
                        historyPanel2.pendingFlag = alteFenViewModel.isPendingDisplay;
                        return;
                    }
                    return;
                } else {
                    return;
                }
            default:
                int defaultState2 = AlteFenContainer.DEFAULT_VALUE;
                alteFenContainer.getClass();
                // The question list is read from the view model's LiveData on each change, and
                // null counts the same as empty.
                List list = (List) alteFenViewModel.interestingQuestionsLiveData.getValue();
                // With no questions, values 1, 2, 3 and 5 hide both views and value 4 shows both
                // and logs. Value 6 shows the list, but it shows the suggestion view only when the
                // presenter has items. Other values change nothing.
                if (list == null || list.isEmpty()) {
                    if (num.intValue() == 1) {
                        alteFenContainer.answersList.setVisibility(View.GONE);
                        alteFenContainer.suggestionView.setVisibility(View.GONE);
                        return;
                    } else if (num.intValue() == 4) {
                        alteFenContainer.answersList.setVisibility(View.VISIBLE);
                        alteFenContainer.suggestionView.setVisibility(View.VISIBLE);
                        // Two "ai_input_suggestion" events are logged, type 1 and then type 2,
                        // each with action 1. gemini_config is added only when the container holds
                        // a config, and the cast requires that config to be an AnswerConfig.
                        ArrayMap arrayMap = new ArrayMap();
                        AiAnswerConfig aiAnswerConfig = alteFenContainer.geminiConfig;
                        arrayMap.put("type", "1");
                        arrayMap.put("action", "1");
                        if (aiAnswerConfig != null) {
                            arrayMap.put("gemini_config", String.valueOf(((AnswerConfig) aiAnswerConfig).getConfig().geminiVersion));
                        }
                        AnalyticsTracker.trackEvent("ai_input_suggestion", arrayMap);
                        ArrayMap arrayMap2 = new ArrayMap();
                        AiAnswerConfig aiAnswerConfig2 = alteFenContainer.geminiConfig;
                        arrayMap2.put("type", "2");
                        arrayMap2.put("action", "1");
                        if (aiAnswerConfig2 != null) {
                            arrayMap2.put("gemini_config", String.valueOf(((AnswerConfig) aiAnswerConfig2).getConfig().geminiVersion));
                        }
                        AnalyticsTracker.trackEvent("ai_input_suggestion", arrayMap2);
                        return;
                    } else if (num.intValue() == 2) {
                        alteFenContainer.answersList.setVisibility(View.GONE);
                        alteFenContainer.suggestionView.setVisibility(View.GONE);
                        return;
                    } else if (num.intValue() == 3) {
                        alteFenContainer.answersList.setVisibility(View.GONE);
                        alteFenContainer.suggestionView.setVisibility(View.GONE);
                        return;
                    } else if (num.intValue() == 5) {
                        alteFenContainer.answersList.setVisibility(View.GONE);
                        alteFenContainer.suggestionView.setVisibility(View.GONE);
                        return;
                    } else if (num.intValue() != 6) {
                        return;
                    } else {
                        alteFenContainer.answersList.setVisibility(View.VISIBLE);
                        // With an empty presenter, the suggestion view keeps whatever visibility
                        // it had.
                        if (alteFenContainer.presenter.dataList.size() > 0) {
                            alteFenContainer.suggestionView.setVisibility(View.VISIBLE);
                            return;
                        }
                        return;
                    }
                } else if (alteFenContainer.answersList.getVisibility() != View.VISIBLE) {
                    alteFenContainer.answersList.setVisibility(View.VISIBLE);
                    if (num.intValue() == 5) {
                        alteFenContainer.answersList.setVisibility(View.GONE);
                        alteFenContainer.suggestionView.setVisibility(View.GONE);
                        return;
                    } else if (num.intValue() == 6) {
                        alteFenContainer.answersList.setVisibility(View.VISIBLE);
                        alteFenContainer.suggestionView.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        return;
                    }
                } else if (num.intValue() == 5) {
                    alteFenContainer.answersList.setVisibility(View.GONE);
                    alteFenContainer.suggestionView.setVisibility(View.GONE);
                    return;
                } else if (num.intValue() == 6) {
                    alteFenContainer.answersList.setVisibility(View.VISIBLE);
                    alteFenContainer.suggestionView.setVisibility(View.VISIBLE);
                    return;
                } else {
                    return;
                }
        }
    }
}
