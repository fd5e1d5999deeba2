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

class AlteFenContainer extends ConstraintLayout implements View.OnClickListener {
    public static final int DEFAULT_VALUE = 0;
    public LinearLayout containerSearch;
    public GradientView gradientView;
    public ImageView imgBack;
    public ImageView imgHistory;
    public SuggestionAdapter mAdapter;
    public AlteFenViewModel mAlteFenViewModel;
    public RecyclerView mAnaswers;
    public boolean mAnwserRefresh;
    public View mAnwsersView;
    public AiAnswerConfig mGeminiConfig;
    public View mHeaderView;
    public ResultViewHolder mResultViewHolder;
    public View mSuggestionAnim;
    public View mSuggestionView;
    public HistoryPanel mToastView;
    public ViewStub mViewStubAnswers;
    public final int space;

    public AlteFenContainer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.mAnwserRefresh = false;
        this.space = getResources().getDimensionPixelSize(2131165558);
    }

    @Override // android.view.ViewGroup, android.view.View
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        UiUtils.hideSoftInput(getContext(), getWindowToken());
        this.mAlteFenViewModel.mKeyboardVisible.k(Boolean.FALSE);
        return super.dispatchTouchEvent(motionEvent);
    }

    public final void handleBack() {
        ResultViewHolder resultViewHolder = this.mResultViewHolder;
        if (resultViewHolder != null) {
            AiAnswerAdapter adapter = resultViewHolder.adapter;
            if (adapter != null) {
                AnswersBottomSheet answersBottomSheet = adapter.mImageLoader;
                if (answersBottomSheet.mShown) {
                    answersBottomSheet.hide();
                    return;
                }
            }
        }
        HistoryPanel historyPanel = this.mToastView;
        if (historyPanel.mEditMode) {
            historyPanel.exitEditMode();
        } else {
            if (this.mAlteFenViewModel.mStateStack.size() == 1) {
                ((Activity) getContext()).finish();
                return;
            }
            this.mAlteFenViewModel.popState();
        }
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int id = view.getId();
        if (id == 2131427466) {
            handleBack();
        } else if (id == 2131427499) {
            Animation animationLoadAnimation = AnimationUtils.loadAnimation(getContext(), 2130772050);
            animationLoadAnimation.setInterpolator(new LinearInterpolator());
            this.mSuggestionAnim.startAnimation(animationLoadAnimation);
            if (this.mAlteFenViewModel.mSuggestionState.d() != null && ((Integer) this.mAlteFenViewModel.mSuggestionState.d()).intValue() != 1) {
                this.mAlteFenViewModel.requestAnswers(2, null, null, 3);
            }
            ArrayMap arrayMap = new ArrayMap();
            arrayMap.put("type", "2");
            arrayMap.put("action", "2");
            if (this.mGeminiConfig != null) {
                arrayMap.put("gemini_config", String.valueOf(((AnswerConfig) this.mGeminiConfig).getConfig().id));
            }
            AnalyticsTracker.track("ai_input_suggestion", arrayMap);
        } else if (id == 2131427673) {
            this.mAlteFenViewModel.requestAnswers(2, null, null, 3);
        } else if (id == 2131427507) {
            Integer num = (Integer) this.mAlteFenViewModel.mPageState.d();
            if (num == null || num.intValue() == 1 || num.intValue() == 2) {
                AlteFenViewModel alteFenViewModel = this.mAlteFenViewModel;
                Integer currentState = (Integer) alteFenViewModel.mPageState.d();
                if (currentState == null || currentState.intValue() != 3) {
                    alteFenViewModel.mWebViewReload = false;
                }
                alteFenViewModel.setState(4);
                AnalyticsTracker.track("ai_answer_history_click", new HashMap());
            }
        }
    }

    @Override // android.view.View
    public final void onFinishInflate() {
        super.onFinishInflate();
        this.mGeminiConfig = (AiAnswerConfig) ServiceRegistry.getService();
        this.mViewStubAnswers = (ViewStub) findViewById(2131427501);
        this.mHeaderView = findViewById(2131428098);
        ImageView backView = (ImageView) findViewById(2131427466);
        this.imgBack = backView;
        backView.setOnClickListener(this);
        if (UiUtils.isRtlLayout()) {
            this.imgBack.setRotation(180.0f);
        }
        ImageView historyView = (ImageView) findViewById(2131427507);
        this.imgHistory = historyView;
        historyView.setOnClickListener(this);
        if (this.mAnwsersView == null) {
            this.mAnwsersView = ((ViewStub) findViewById(2131427481)).inflate();
        }
        this.gradientView = (GradientView) findViewById(2131428302);
        this.mAnaswers = (RecyclerView) this.mAnwsersView.findViewById(2131427490);
        this.mSuggestionView = this.mAnwsersView.findViewById(2131427499);
        this.mSuggestionAnim = this.mAnwsersView.findViewById(2131427498);
        this.containerSearch = (LinearLayout) this.mAnwsersView.findViewById(2131427506);
        this.mSuggestionView.setOnClickListener(this);
        SystemUtil.isLightMode(getContext());
        UiUtils.isRtlLayout();
        this.mAnaswers.setLayoutManager(new LinearLayoutManager(1, false));
        this.mAnaswers.p(new ItemOffsetDecoration(this.space));
    }
}
