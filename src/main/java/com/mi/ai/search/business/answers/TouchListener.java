/*
 * For the input controller, it drops focus and the keyboard when a tap lands outside the focused
 * input box. For a result holder, it tracks a vertical drag on the answer list. At the bottom of a
 * stopped answer the list follows the finger upward, and a release past 120 pixels asks the view
 * model to retry the last question. The list then animates back. The holder's lastOffset, offset
 * and pinned fields carry the gesture across events, and -1 in lastOffset means no drag is
 * tracked.
 */
package com.mi.ai.search.business.answers;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;

import analytics.AnalyticsTracker;
import com.mi.ai.search.business.answers.bean.AlteFenResult;
import model.AnswerStatus;
import app.ui.util.UiUtils;

import java.util.HashMap;

/**
 * Touch handling for three targets: kind 0 an AlteFenInputController, kind 1 a ResultViewHolder,
 * any other kind an AnswersBottomSheet. Every branch returns false, so the view still gets its
 * normal touch handling.
 */
public final class TouchListener implements View.OnTouchListener {

    public final int kind;
    public final Object target;

    public TouchListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        boolean z;
        Object obj = this.target;
        switch (kind) {
            case 0:
                // Any action but ACTION_DOWN, or the absence of a focused view,
                // only performs a click.
                if (motionEvent.getAction() != MotionEvent.ACTION_DOWN || view.findFocus() == null) {
                    view.performClick();
                } else {
                    AlteFenInputController alteFenInputController = (AlteFenInputController) obj;
                    // The outside-tap check is made only while the input box holds the focus.
                    // Focus elsewhere gets a plain click.
                    if (view.findFocus() == alteFenInputController.inputBox) {
                        Integer pageState = alteFenInputController.viewModel.pageState.getValue();
                        // In page state 2 the box keeps its focus and keyboard wherever the touch
                        // lands.
                        if (pageState != null && pageState.intValue() == 2) {
                            view.performClick();
                        } else {
                            Rect rect = new Rect();
                            View view2 = alteFenInputController.inputBox;
                            // getGlobalVisibleRect gives screen coordinates, matching getRawX and
                            // getRawY, so the hit test holds whatever view this listener is
                            // attached to.
                            view2.getGlobalVisibleRect(rect);
                            if (!rect.contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
                                view2.clearFocus();
                                IBinder windowToken = view2.getWindowToken();
                                Context context = alteFenInputController.activity;
                                UiUtils.hideSoftInput(context, windowToken);
                            }
                            // performClick runs on every path of this branch, so the view's own
                            // click handling still fires.
                            view.performClick();
                        }
                    } else {
                        view.performClick();
                        return false;
                    }
                }
                return false;
            case 1:
                ResultViewHolder resultViewHolder = (ResultViewHolder) obj;
                // Without a layout manager the gesture is not tracked at all.
                if (resultViewHolder.layoutManager == null) {
                    return false;
                }
                int action = motionEvent.getAction();
                // Action codes 0 to 3 are ACTION_DOWN, ACTION_UP, ACTION_MOVE and ACTION_CANCEL.
                if (action == 0) {
                    // On down, the finger's y and the list's current translation become the drag's
                    // starting point.
                    resultViewHolder.lastOffset = motionEvent.getY();
                    View view3 = resultViewHolder.recyclerView;
                    resultViewHolder.offset = view3 != null ? view3.getTranslationY() : 0.0f;
                    LinearLayoutManager linearLayoutManager = resultViewHolder.layoutManager;
                    // pinned starts true only when the layout manager can scroll vertically.
                    if (linearLayoutManager == null || !linearLayoutManager.canScrollVertically()) {
                        z = false;
                    } else {
                        z = true;
                    }
                    resultViewHolder.pinned = z;
                } else {
                    if (action != 1 && action != 2 && action != 3) {
                        return false;
                    }
                    if (action == 2) {
                        View view4 = resultViewHolder.recyclerView;
                        // While the list can still scroll down, or has no view, the drag is reset
                        // to untracked and the list scrolls normally.
                        if (view4 == null || view4.canScrollVertically(1)) {
                            resultViewHolder.lastOffset = -1.0f;
                            resultViewHolder.pinned = false;
                            return false;
                        }
                        // A drag that reaches the bottom after starting higher up begins tracking
                        // here, from the current y.
                        if (resultViewHolder.lastOffset == -1.0f) {
                            resultViewHolder.lastOffset = motionEvent.getY();
                            View view5 = resultViewHolder.recyclerView;
                            resultViewHolder.offset = view5 != null ? view5.getTranslationY() : 0.0f;
                            resultViewHolder.pinned = true;
                        }
                        if (resultViewHolder.pinned) {
                            AlteFenViewModel alteFenViewModel = resultViewHolder.viewModel;
                            LiveData currentResult = alteFenViewModel.currentResult;
                            AlteFenResult result = currentResult != null ? (AlteFenResult) currentResult.getValue() : null;
                            // The list follows the finger only while the current answer has STOP
                            // status.
                            if ((result != null ? result.getStatus() : null) == AnswerStatus.STOP) {
                                View view6 = resultViewHolder.recyclerView;
                                if (view6 != null) {
                                    // The list moves at 0.8 of the finger's travel. Example:
                                    // offset 0, start y 500 and current y 400 give a translation
                                    // of -80.
                                    view6.setTranslationY(resultViewHolder.offset - ((resultViewHolder.lastOffset - motionEvent.getY()) * 0.8f));
                                }
                                return false;
                            }
                        }
                        return false;
                    }
                    // On release or cancel, the current translation decides between a retry and a
                    // plain snap back.
                    View view7 = resultViewHolder.recyclerView;
                    float translationY = view7 != null ? view7.getTranslationY() : 0.0f;
                    if (resultViewHolder.pinned) {
                        View view8 = resultViewHolder.recyclerView;
                        // A pull of more than 120 pixels upward at the bottom triggers a retry.
                        // Example: -80 does not trigger it, -150 does.
                        if (view8 != null && !view8.canScrollVertically(1) && translationY < -120) {
                            AlteFenViewModel alteFenViewModel2 = resultViewHolder.viewModel;
                            // The follow-guide event is tracked only when retryLastQuestion
                            // returns true.
                            if (alteFenViewModel2.retryLastQuestion()) {
                                HashMap hashMap = new HashMap();
                                hashMap.put("action", "3");
                                AnalyticsTracker.track("result_follow_guide", hashMap);
                            }
                            resultViewHolder.pinned = false;
                        }
                    }
                    // The return animation starts at 0.8 of the current translation. Example: -150
                    // jumps to -120, then eases to 0 over 300 ms.
                    ValueAnimator ofFloat = ValueAnimator.ofFloat(translationY * 0.8f, 0.0f);
                    ofFloat.setDuration(300L);
                    ofFloat.addUpdateListener(new AnswerAnimationListener(resultViewHolder, 0));
                    ofFloat.start();
                    // Clearing pinned and setting lastOffset to -1 leaves the holder ready for the
                    // next gesture.
                    resultViewHolder.pinned = false;
                    resultViewHolder.lastOffset = -1.0f;
                }
                return false;
            default:
                // On ACTION_DOWN the sheet target is only dereferenced, and nothing is changed.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    ((AnswersBottomSheet) obj).getClass();
                }
                return false;
        }
    }
}
