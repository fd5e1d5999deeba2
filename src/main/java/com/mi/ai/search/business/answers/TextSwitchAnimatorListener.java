/*
 * Finishes one hint swap on an AlteFenInputController. When the outgoing animation ends, it sets
 * the new hint text, slides that text into place, and schedules the next action on the
 * controller's handler.
 */
package com.mi.ai.search.business.answers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.animation.DecelerateInterpolator;

import app.tasks.TaskRunnable;

public final class TextSwitchAnimatorListener implements Animator.AnimatorListener {
    public final AlteFenInputController owner;
    public final String text;
    public final TaskRunnable targetAction;

    public TextSwitchAnimatorListener(AlteFenInputController owner, String str, TaskRunnable taskRunnable) {
        this.owner = owner;
        this.text = str;
        this.targetAction = taskRunnable;
    }
    public final void onAnimationStart(Animator animator) {
    }

    public final void onAnimationEnd(Animator animator) {
        AlteFenInputController AlteFenInputController = this.owner;
        AlteFenInputController.inputHintView.setText(this.text);
        // Slide the new hint in from below the input box
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(AlteFenInputController.inputHintView, "translationY", new float[]{(float) AlteFenInputController.inputBox.getHeight(), 0.0f});
        animator2.setDuration(300);
        animator2.setInterpolator(new DecelerateInterpolator());
        animator2.start();
        // The follow-up action runs 5000 ms later. A cancelled animator also calls onAnimationEnd,
        // so a cancel still swaps the text and schedules the action.
        AlteFenInputController.uiHandler.postDelayed(this.targetAction, 5000);
    }

    public final void onAnimationCancel(Animator animator) {
    }

    public final void onAnimationRepeat(Animator animator) {
    }
}
