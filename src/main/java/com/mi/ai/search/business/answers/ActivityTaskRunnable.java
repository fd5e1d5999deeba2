/*
 * Runs one deferred step on an answer screen, chosen by the kind number fixed at construction. The
 * activity kinds work through the activity's answerPresenter and view model. They focus or unfocus
 * the input box, move the page to state 4, start voice input, or hide the keyboard and flag
 * loading. Each activity kind stops quietly when the presenter is null. Every activity kind checks
 * isDestroyed first, except kind 0 when the page is in state 2. The bottom-sheet kind only posts a
 * startup task to the sheet's list view.
 */
package com.mi.ai.search.business.answers;

import android.content.Context;
import android.os.IBinder;
import android.os.Message;
import android.view.View;

import app.privacy.StartupTask;
import app.ui.util.UiUtils;

/**
 * Deferred UI work. Kinds 0 to 4 cast the target to AlteFenActivity and any other kind to
 * AnswersBottomSheet, so a mismatched target throws ClassCastException.
 */
public final class ActivityTaskRunnable implements Runnable {

    public final int kind;
    public final Object target;

    public ActivityTaskRunnable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        // The target is read once, so every branch casts the same object.
        Object obj = this.target;
        switch (kind) {
            case 0:
                int i = AlteFenActivity.INITIAL_STATE;
                AlteFenActivity alteFenActivity = (AlteFenActivity) obj;
                Integer pageState = alteFenActivity.getViewModel().pageState.getValue();
                // In page state 2 the input box gets focus, and a message with what 0 and the box
                // as its object goes to the main handler. In any other state focus is cleared
                // instead, but only while the activity is alive.
                if (pageState != null && pageState.intValue() == 2) {
                    AlteFenInputController alteFenInputController = alteFenActivity.answerPresenter;
                    if (alteFenInputController != null) {
                        View view = alteFenInputController.inputBox;
                        view.requestFocus();
                        Context context = alteFenInputController.activity;
                        // obtain binds the message to the main handler looked up from the
                        // presenter's activity, so sendToTarget queues it there instead of
                        // handling it inline.
                        Message.obtain(UiUtils.getMainHandler(context), 0, view).sendToTarget();
                        return;
                    }
                    return;
                }
                if (!alteFenActivity.isDestroyed()) {
                    AlteFenInputController alteFenInputController2 = alteFenActivity.answerPresenter;
                    if (alteFenInputController2 != null) {
                        alteFenInputController2.inputBox.clearFocus();
                        return;
                    }
                    return;
                }
                return;
            case 1:
                int i2 = AlteFenActivity.INITIAL_STATE;
                AlteFenActivity alteFenActivity2 = (AlteFenActivity) obj;
                // This is the same focus step as kind 0's state-2 path, but without the page-state
                // check and only for a live activity.
                if (alteFenActivity2.isDestroyed()) {
                    return;
                }
                AlteFenInputController alteFenInputController3 = alteFenActivity2.answerPresenter;
                if (alteFenInputController3 != null) {
                    View view3 = alteFenInputController3.inputBox;
                    view3.requestFocus();
                    Context context2 = alteFenInputController3.activity;
                    Message.obtain(UiUtils.getMainHandler(context2), 0, view3).sendToTarget();
                    return;
                }
                return;
            case 2:
                int i3 = AlteFenActivity.INITIAL_STATE;
                AlteFenActivity alteFenActivity3 = (AlteFenActivity) obj;
                if (alteFenActivity3.isDestroyed()) {
                    return;
                }
                // This moves the view model to page state 4, and it is skipped once the activity
                // is destroyed.
                alteFenActivity3.getViewModel().setState(4);
                return;
            case 3:
                int i4 = AlteFenActivity.INITIAL_STATE;
                AlteFenActivity alteFenActivity4 = (AlteFenActivity) obj;
                if (alteFenActivity4.isDestroyed()) {
                    return;
                }
                AlteFenInputController alteFenInputController4 = alteFenActivity4.answerPresenter;
                if (alteFenInputController4 != null) {
                    alteFenInputController4.requestVoiceInput();
                    return;
                }
                return;
            case 4:
                int i5 = AlteFenActivity.INITIAL_STATE;
                AlteFenActivity alteFenActivity5 = (AlteFenActivity) obj;
                if (alteFenActivity5.isDestroyed()) {
                    return;
                }
                AlteFenInputController alteFenInputController5 = alteFenActivity5.answerPresenter;
                if (alteFenInputController5 != null) {
                    View view4 = alteFenInputController5.inputBox;
                    // The window token comes from the input box, so the keyboard is hidden for the
                    // window that box is attached to.
                    IBinder windowToken = view4.getWindowToken();
                    Context context3 = alteFenInputController5.activity;
                    UiUtils.hideSoftInput(context3, windowToken);
                    // setValue is used, not postValue, so this step must run on the main thread.
                    // Loading is flagged only after the keyboard hide is requested.
                    alteFenInputController5.viewModel.loadingLiveData.setValue(Boolean.TRUE);
                    return;
                }
                return;
            default:
                // The sheet's list view can be null, and then nothing is posted. Otherwise post
                // queues StartupTask 14 on the view's message queue instead of running it now.
                View recyclerView = ((AnswersBottomSheet) obj).recyclerView;
                if (recyclerView != null) {
                    recyclerView.post(new StartupTask(14));
                    return;
                }
                return;
        }
    }
}
