/*
 * Animator listener that, when the animation ends, pushes a final cache-progress update to a
 * CleanView for the stored clean type. The value passed is 10000 when longDelay is set and 0
 * otherwise, always with true as the third argument. Start, repeat and cancel do nothing, but
 * Animator also calls onAnimationEnd after a cancel, so a cancelled animation still triggers the
 * update.
 */
package app.search9;

import android.animation.Animator;

import com.mi.appfinder.ui.globalsearch.view.CleanView;

public final class DelayedCleanListener implements Animator.AnimatorListener {
    public final CleanView cleanView;
    public final int cleanType;
    public final boolean longDelay;

    public DelayedCleanListener(boolean longDelay, CleanView cleanView, int cleanType) {
        this.longDelay = longDelay;
        this.cleanView = cleanView;
        this.cleanType = cleanType;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        CleanView view = this.cleanView;
        boolean isLongDelay = this.longDelay;
        int type = this.cleanType;
        int defaultValue = CleanView.DEFAULT_VALUE;
        if (isLongDelay) {
            view.updateCacheProgress(10000L, type, true);
        } else {
            view.updateCacheProgress(0L, type, true);
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }
}
