/*
 * Base listener that runs runOnEnd when an animation ends, unless it was cancelled first; the flag
 * stays set until a subclass clears it, for example on start.
 */
package app.overlay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public abstract class OnEndUnlessCancelledListener extends AnimatorListenerAdapter {
    public boolean cancelled = false;

    public abstract void runOnEnd();

    public final void onAnimationEnd(Animator animator) {
        if (!this.cancelled) {
            runOnEnd();
        }
    }

    public void onAnimationCancel(Animator animator) {
        this.cancelled = true;
    }
}
