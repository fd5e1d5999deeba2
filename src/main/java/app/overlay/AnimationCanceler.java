/*
 * Holds the overlay's current transition animation and tears it down on reset. reset clears the
 * pending duration, target and flags, then cancels whichever animation is held. A
 * ProgressAnimatorSet has its progress animator cancelled and cancel callbacks fired through its
 * whole set. Otherwise a plain AnimatorSet is cut to zero duration and cancelled. As an end
 * listener it drops its reference to the AnimatorSet that just ended.
 */
package app.overlay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;

public final class AnimationCanceler extends AnimatorListenerAdapter {
    public ProgressAnimatorSet activeSet;
    public AnimatorSet animatorSet;
    public boolean hasPending;
    public OverlayState targetState;
    public long durationMillis = 0;
    public boolean finishing = false;

    public final void reset() {
        this.durationMillis = 0;
        this.hasPending = false;
        this.targetState = null;
        this.finishing = false;
        ProgressAnimatorSet progressAnimatorSet = this.activeSet;
        if (progressAnimatorSet != null) {
            progressAnimatorSet.progressAnimator.cancel();
            ProgressAnimatorSet.cancelAll(progressAnimatorSet.animatorSet);
        } else {
            AnimatorSet animatorSet2 = this.animatorSet;
            if (animatorSet2 != null) {
                animatorSet2.setDuration(0L);
                this.animatorSet.cancel();
            }
        }
        this.animatorSet = null;
        this.activeSet = null;
    }

    public final void onAnimationEnd(Animator animator) {
        AnimatorSet animatorSet2 = this.animatorSet;
        // The reference is cleared only when the ended animator is the one held, so an older set
        // ending late keeps a newer one in place.
        if (animatorSet2 == animator) {
            animatorSet2 = null;
        }
        this.animatorSet = animatorSet2;
    }
}
