/*
 * Adapts Android animator events to AnimatorCallbacks: start maps to onStarted, each frame to
 * onProgress, and cancel or end to a single onFinished. The callbacks field must be assigned
 * before the animator fires, because every handler dereferences it.
 */
package animation;

import android.animation.Animator;
import android.animation.ValueAnimator;

public final class AnimatorCallbackBridge implements AnimationListenerBase, Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    public AnimatorCallbacks callbacks;
    public ValueAnimator animator;
    private boolean finishedByCancel;

    @Override
    public final void onAnimationCancel(Animator animation) {
        // Cancel also reports finished. Android follows cancel with end, so that end event
        // is skipped to report finished only once.
        finishedByCancel = true;
        callbacks.onFinished();
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (finishedByCancel) {
            // Resetting the flag here lets a later run of the same animator report its normal end.
            finishedByCancel = false;
            return;
        }
        callbacks.onFinished();
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        callbacks.onStarted();
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        // Sends the animated fraction, the interpolated progress of the current frame, not the
        // elapsed time.
        callbacks.onProgress(animator.getAnimatedFraction());
    }
}
