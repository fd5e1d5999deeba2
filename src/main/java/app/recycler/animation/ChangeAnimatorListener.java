/*
 * Finishes one side of a change animation started by AnimationBatchRunner: mode 0 for the old
 * holder's view, any other value for the new holder's view. At the end it detaches itself and
 * resets the view's alpha and translation. It then passes the matching holder to the owner's c(),
 * removes that holder from changeAnimations and lets the owner check whether all work is done.
 */
package app.recycler.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

public final class ChangeAnimatorListener extends AnimatorListenerAdapter {
    public final SpringItemAnimator owner;
    public final ContentLoader change;
    public final ViewPropertyAnimator animator;
    public final View itemView;
    /**
     * 0 selects change.oldHolder, any other value change.newHolder; the field is read when the
     * animation ends.
     */
    public final int mode;

    public ChangeAnimatorListener(
            SpringItemAnimator owner,
            ContentLoader change,
            ViewPropertyAnimator animator,
            View itemView,
            int mode) {
        super();
        this.mode = mode;
        this.owner = owner;
        this.change = change;
        this.animator = animator;
        this.itemView = itemView;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        SpringItemAnimator owner;
        switch (this.mode) {
            case 0: {
                owner = this.owner;
                owner.getClass();
                break;
            }
            default: {
                owner = this.owner;
                owner.getClass();
                break;
            }
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        SpringItemAnimator owner;
        View itemView;
        ContentLoader change;
        switch (this.mode) {
            case 0: {
                // A view's ViewPropertyAnimator is shared by all its animations and keeps its
                // listener, so clearing it stops a later animate() on this view from calling back
                // here.
                this.animator.setListener(null);
                itemView = this.itemView;
                // The old view ends faded and shifted; it is set back to alpha 1 and no offset
                // before its holder is released.
                itemView.setAlpha(1.0f);
                itemView.setTranslationX(0.0f);
                itemView.setTranslationY(0.0f);
                change = this.change;
                owner = this.owner;
                owner.c(change.oldHolder);
                owner.changeAnimations.remove(change.oldHolder);
                owner.dispatchAnimationsFinishedIfIdle();
                break;
            }
            default: {
                this.animator.setListener(null);
                itemView = this.itemView;
                itemView.setAlpha(1.0f);
                itemView.setTranslationX(0.0f);
                itemView.setTranslationY(0.0f);
                change = this.change;
                owner = this.owner;
                // The new view ends at alpha 1 and zero offset anyway; the resets cover an
                // animation that stopped early.
                owner.c(change.newHolder);
                owner.changeAnimations.remove(change.newHolder);
                owner.dispatchAnimationsFinishedIfIdle();
                break;
            }
        }
    }
}
