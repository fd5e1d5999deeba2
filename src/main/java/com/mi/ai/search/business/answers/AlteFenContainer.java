/*
 * Hosts the answers screen. After inflation it wires the back button, history button and
 * suggestion view to itself as one click listener, inflates the answers stub, and sets up a
 * vertical list with spacing. Clicks and touches become calls on the shared AlteFenViewModel,
 * which holds the page state, the state stack and the keyboard flag. The viewModel and backHandler
 * fields are not set in this class and are read without null checks, so they must be assigned
 * before touch or back events arrive.
 */
package com.mi.ai.search.business.answers;

import android.app.Activity;
import android.content.Context;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.AnalyticsTracker;
import config.AnswerConfig;
import history.HistoryPanel;
import app.registry.AiAnswerConfig;
import app.registry.ServiceRegistry;
import app.config2.SystemUtil;
import app.ui.util.UiUtils;
import widget.ItemOffsetDecoration;

import com.mi.ai.search.business.answers.view.GradientView;

import java.util.HashMap;

public class AlteFenContainer extends ConstraintLayout implements View.OnClickListener {
    public static final int DEFAULT_VALUE = 0;
    public LinearLayout containerSearch;
    public GradientView gradientView;
    public ImageView backButton;
    public ImageView historyButton;
    public SuggestionAdapter presenter;
    public AlteFenViewModel viewModel;
    public RecyclerView answersList;
    public boolean expanded;
    public View answersView;
    public AiAnswerConfig geminiConfig;
    public View headerView;
    public ResultViewHolder state;
    public View animatedView;
    public View suggestionView;
    public HistoryPanel backHandler;
    public ViewStub stub;
    /**
     * Item spacing in pixels, read once from a dimension resource in the constructor and passed to
     * the list's offset decoration in onFinishInflate.
     */
    public final int space;

    public AlteFenContainer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.expanded = false;
        this.space = getResources().getDimensionPixelSize(2131165558);
    }

    /**
     * Every touch anywhere in the container first hides the soft keyboard and posts false to the
     * keyboard-visible LiveData, then dispatches normally, so children still get the event.
     * Because postValue is used, observers see the change on a later main-thread pass.
     */
    @Override // android.view.ViewGroup, android.view.View
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        UiUtils.hideSoftInput(getContext(), getWindowToken());
        this.viewModel.getKeyboardVisible().postValue(Boolean.FALSE);
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * Unwinds one level per call, in priority order: an open bottom sheet, then history edit mode,
     * then the view model's state stack. getContext() must be an Activity, or the cast on the last
     * state throws.
     */
    public final void handleBack() {
        ResultViewHolder resultViewHolder = this.state;
        if (resultViewHolder != null) {
            AiAnswerAdapter adapter = resultViewHolder.adapter;
            if (adapter != null) {
                AnswersBottomSheet answersBottomSheet = adapter.getImageCache();
                // An open bottom sheet takes the back press on its own, and nothing else changes.
                if (answersBottomSheet.shown) {
                    answersBottomSheet.hide();
                    return;
                }
            }
        }
        HistoryPanel historyPanel = this.backHandler;
        if (historyPanel.getEditMode()) {
            historyPanel.exitEditMode();
        } else {
            // With two states on the stack, the top one is popped. With exactly one, the Activity
            // finishes instead, so this path never empties the stack. A size of zero falls through
            // to popState.
            if (this.viewModel.getStateStack().size() == 1) {
                ((Activity) getContext()).finish();
                return;
            }
            this.viewModel.popState();
        }
    }

    /**
     * Routes clicks by view id and ignores any id that is not matched.
     */
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int id = view.getId();
        if (id == 2131427466) {
            handleBack();
        } else if (id == 2131427499) {
            // Plays the loaded animation on the animated view. The linear interpolator is set
            // after loading, so it replaces whatever interpolator the animation resource defines.
            Animation animationLoadAnimation = AnimationUtils.loadAnimation(getContext(), 2130772050);
            animationLoadAnimation.setInterpolator(new LinearInterpolator());
            this.animatedView.startAnimation(animationLoadAnimation);
            // Answers are regenerated only when the suggestion state holds a value other than 1. A
            // null value or 1 skips regeneration, but the click is still tracked below.
            if (this.viewModel.suggestionState.getValue() != null && this.viewModel.suggestionState.getValue().intValue() != 1) {
                this.viewModel.generateAnswersOrDefault(2, null, null, 3);
            }
            ArrayMap arrayMap = new ArrayMap();
            arrayMap.put("type", "2");
            arrayMap.put("action", "2");
            // The config id is added only when the registry returned a config. The cast assumes
            // the registered service is an AnswerConfig.
            if (this.geminiConfig != null) {
                arrayMap.put("gemini_config", String.valueOf(((AnswerConfig) this.geminiConfig).getConfig().id));
            }
            AnalyticsTracker.track("ai_input_suggestion", arrayMap);
        } else if (id == 2131427673) {
            // Makes the same regeneration call as the suggestion view, without the animation or
            // tracking.
            this.viewModel.generateAnswersOrDefault(2, null, null, 3);
        } else if (id == 2131427507) {
            Integer num = this.viewModel.getPageState().getValue();
            // History opens only from page state null, 1 or 2. For example, with state 2 the state
            // is re-read, found not to be 3, web view reload is turned off, the page moves to
            // state 4 and the click is logged.
            if (num == null || num.intValue() == 1 || num.intValue() == 2) {
                AlteFenViewModel alteFenViewModel = this.viewModel;
                Integer currentState = alteFenViewModel.getPageState().getValue();
                if (currentState == null || currentState.intValue() != 3) {
                    alteFenViewModel.setWebViewReload(false);
                }
                alteFenViewModel.setState(4);
                AnalyticsTracker.track("ai_answer_history_click", new HashMap());
            }
        }
    }

    /**
     * Runs once the XML children exist. The answers stub is inflated only while answersView is
     * still null, so a repeated call does not inflate it twice. The list, suggestion, animated and
     * search views are looked up inside the inflated answers view, not in the container.
     */
    @Override // android.view.View
    public final void onFinishInflate() {
        super.onFinishInflate();
        this.geminiConfig = (AiAnswerConfig) ServiceRegistry.getService();
        this.stub = (ViewStub) findViewById(2131427501);
        this.headerView = findViewById(2131428098);
        ImageView backView = (ImageView) findViewById(2131427466);
        this.backButton = backView;
        backView.setOnClickListener(this);
        // In right-to-left layouts the back arrow is mirrored by rotating it half a turn.
        if (UiUtils.isRtlLayout()) {
            this.backButton.setRotation(180.0f);
        }
        ImageView historyView = (ImageView) findViewById(2131427507);
        this.historyButton = historyView;
        historyView.setOnClickListener(this);
        if (this.answersView == null) {
            this.answersView = ((ViewStub) findViewById(2131427481)).inflate();
        }
        this.gradientView = (GradientView) findViewById(2131428302);
        this.answersList = (RecyclerView) this.answersView.findViewById(2131427490);
        this.suggestionView = this.answersView.findViewById(2131427499);
        this.animatedView = this.answersView.findViewById(2131427498);
        this.containerSearch = (LinearLayout) this.answersView.findViewById(2131427506);
        this.suggestionView.setOnClickListener(this);
        SystemUtil.isLightMode(getContext());
        UiUtils.isRtlLayout();
        // Orientation 1 is vertical and the layout is not reversed. The decoration spaces items by
        // the value read in the constructor.
        this.answersList.setLayoutManager(new LinearLayoutManager(getContext(), 1, false));
        this.answersList.addItemDecoration(new ItemOffsetDecoration(this.space));
    }
}
