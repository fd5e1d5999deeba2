/*
 * Hosts the AI answers screen: once inflated it wires the header buttons, inflates the content
 * stub, picks a loading animation asset by theme and layout direction, and sets up the vertical
 * answers list. Clicks are routed by view id in onClick, either to back handling or to presenter
 * calls such as requestAnswers, switchPage and popPage. Before normal dispatch, every touch posts
 * the window token to a main-looper handler that is created on first use. presenter and
 * backNavigator must be assigned before the first click, since onClick and handleBack read them
 * without checks.
 */
package com.mi.appfinder.ui.globalsearch.aisearch.answers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.mi.appfinder.R;

import java.util.Map;

import analytics.Analytics;
import decoration.SpacingItemDecoration;
import miuix.recyclerview.widget.RecyclerView;
import panel.SearchPanelController;
import settings.MultiInputSettings;
import tracking.EventTracker;
import tracking.TrackingEvent;
import utils.AppUtils;
import utils.KeyboardHandlerCallback;

class AlteFenContainer extends ConstraintLayout implements View.OnClickListener {
    public static final int INITIAL_STATE = 0;
    /**
     * Pixel size of the dp_10 dimension, read once in the constructor and handed to the list's
     * spacing decoration in onFinishInflate.
     */
    public final int itemSpacing;
    public AlteFenPresenter presenter;
    public SearchPanelController backNavigator;
    public AlteFenListener listener;
    public ImageView backButton;
    public ImageView historyButton;
    public RecyclerView answersList;
    public LottieAnimationView loadingAnimation;
    public View contentView;
    public View emptyStateView;
    public TextView titleView;
    public ImageView hintIcon;
    public View retryButton;
    public AlteFenHelper helper;
    public boolean historyRequested = false;
    public View refreshButton;
    public View refreshIcon;
    public View headerView;

    public AlteFenContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemSpacing = getResources().getDimensionPixelSize(R.dimen.dp_10);
    }

    /**
     * The voice input flag is sent as its string form, so the params map holds only strings.
     */
    public static void trackAnswerHomeShow(String type) {
        Map<String, String> params = new ArrayMap<>();
        params.put("from", type);
        params.put("voice_input_switch", String.valueOf(MultiInputSettings.isVoiceInputEnabled()));
        Analytics.trackEvent("ai_answer_home_show", params);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        Context context = getContext();
        IBinder windowToken = getWindowToken();
        // The shared handler is built lazily on the first touch of any instance and then reused,
        // and its callback gets the application context rather than this view's context.
        if (AppUtils.mainHandler == null) {
            AppUtils.mainHandler = new Handler(Looper.getMainLooper(), new KeyboardHandlerCallback(context.getApplicationContext()));
        }
        // Hand this window's token to the main-thread handler on every touch
        Message.obtain(AppUtils.mainHandler, 1, windowToken).sendToTarget();
        // Posting the message does not consume the event, and the result always comes from normal
        // dispatch.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Order matters: an open backNavigator is dismissed first. Otherwise, with a single page left
     * the host finishes, which needs the context to be an Activity. Deeper stacks pop one page, so
     * a stack of 3 becomes 2.
     */
    public final void handleBack() {
        if (backNavigator.isShowing) {
            backNavigator.dismiss();
        } else if (presenter.pageStack.size() == 1) {
            ((Activity) getContext()).finish();
        } else {
            presenter.popPage();
        }
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            handleBack();
        } else if (id == R.id.btn_refresh_new) {
            // The icon spins on every refresh tap, even when no request is sent below.
            final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.refresh_rotate_anim);
            animation.setInterpolator(new LinearInterpolator());
            refreshIcon.startAnimation(animation);
            // A request goes out only when refreshState holds a value other than 1. With state 1
            // or no value yet, the icon still spins and the suggestion event is still logged.
            if (presenter.refreshState.getValue() != null && ((Integer) presenter.refreshState.getValue()) != 1) {
                presenter.requestAnswers(2, null, null, 3);
            }
            Map<String, String> params = new ArrayMap<>();
            params.put("type", "2");
            params.put("action", "2");
            Analytics.trackEvent("ai_input_suggestion", params);
        } else if (id == R.id.btn_retry) {
            // Retry sends the same request as refresh, but without checking refreshState.
            presenter.requestAnswers(2, null, null, 3);
        } else if (id == R.id.btn_history) {
            // The value is unboxed for the comparison, so pageState must already hold a value
            // here; history opens only from state 1.
            if (((Integer) presenter.pageState.getValue()) == 1) {
                presenter.switchPage(4);
                TrackingEvent trackingEvent = new TrackingEvent("ai_answer_history_click");
                EventTracker.report(trackingEvent);
            }
        }
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        headerView = findViewById(R.id.cl_ai_answers_header);
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        // Mirrors the back arrow for right-to-left layouts.
        if (Analytics.isRtl()) {
            backButton.setRotation(180);
        }
        historyButton = findViewById(R.id.btn_history);
        historyButton.setOnClickListener(this);
        // A contentView that is already set is reused instead of inflating the stub a second time.
        if (contentView == null) {
            contentView = ((ViewStub) findViewById(R.id.vs_ai_answers_content)).inflate();
        }
        answersList = contentView.findViewById(R.id.ai_answers_list);
        loadingAnimation = contentView.findViewById(R.id.lav_loading);
        emptyStateView = contentView.findViewById(R.id.cl_empty);
        titleView = emptyStateView.findViewById(R.id.tv_hint_title);
        hintIcon = emptyStateView.findViewById(R.id.iv_hint_icon);
        retryButton = emptyStateView.findViewById(R.id.btn_retry);
        refreshButton = contentView.findViewById(R.id.btn_refresh_new);
        refreshIcon = contentView.findViewById(R.id.btn_refresh_icon_new);
        refreshButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        // The asset name is built from its parts, e.g. dark mode with RTL gives
        // ai_search_answers_interested_loading_dark_rtl.json, while light mode with LTR gives the
        // base name plus .json.
        StringBuilder fileNameBuilder = new StringBuilder("ai_search_answers_interested_loading");
        if (!AppUtils.isLightMode()) {
            fileNameBuilder.append("_dark");
        }
        if (Analytics.isRtl()) {
            fileNameBuilder.append("_rtl");
        }
        fileNameBuilder.append(".json");
        loadingAnimation.setAnimation(fileNameBuilder.toString());
        // Vertical and not reversed, so the first answer sits at the top.
        answersList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        answersList.h(new SpacingItemDecoration(itemSpacing, 2));
    }
}
