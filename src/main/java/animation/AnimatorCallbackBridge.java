package animation;

import android.animation.Animator;
import android.animation.ValueAnimator;

public final class AnimatorCallbackBridge implements AnimationListenerBase, Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    public AnimatorCallbacks callbacks;
    public ValueAnimator animator;

    @Override
    public final void onAnimationCancel(Animator animation) {
        // Cancel also reports finished. Android follows cancel with end, so onFinished can fire
        // twice for one cancellation.
        callbacks.onFinished();
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        callbacks.onFinished();
    }

    /**
     * Repeats are not forwarded to callbacks.
     */
    @Override
    public final void onAnimationRepeat(Animator animation) {
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        callbacks.onStarted();
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        callbacks.onProgress(animator.getAnimatedFraction());
    }
}
