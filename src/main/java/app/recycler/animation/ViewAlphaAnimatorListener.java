/*
 * Finishes an alpha animation for one holder. The constructor overload sets the mode: animator
 * before view gives mode 0, used for removals, and view before animator gives mode 1, used for
 * additions. At the end it detaches itself from the view's animator, passes the holder to the
 * owner's c(), removes the holder from the matching running list and asks the owner to check
 * whether it is idle.
 */
package app.recycler.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.q0_2;

public final class ViewAlphaAnimatorListener extends AnimatorListenerAdapter {
    public final SpringItemAnimator owner;
    public final q0_2 holder;
    public final View itemView;
    public final ViewPropertyAnimator animator;
    /**
     * 0 for removal, 1 for addition, fixed by which constructor ran.
     */
    public final int mode;

    public ViewAlphaAnimatorListener(
            SpringItemAnimator owner,
            q0_2 holder,
            ViewPropertyAnimator animator,
            View itemView) {
        super();
        this.mode = 0;
        this.owner = owner;
        this.holder = holder;
        this.animator = animator;
        this.itemView = itemView;
    }

    public ViewAlphaAnimatorListener(
            SpringItemAnimator owner,
            q0_2 holder,
            View itemView,
            ViewPropertyAnimator animator) {
        super();
        this.mode = 1;
        this.owner = owner;
        this.holder = holder;
        this.itemView = itemView;
        this.animator = animator;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        switch (this.mode) {
            case 0: {
                owner.getClass();
                break;
            }
            default: {
                owner.getClass();
                break;
            }
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        SpringItemAnimator owner;
        q0_2 holder;
        switch (this.mode) {
            case 0: {
                // Clearing the listener stops later animations on the same shared view animator
                // from calling back here.
                this.animator.setListener(null);
                // The removed view faded to 0; alpha is restored so the view is visible when it is
                // reused.
                this.itemView.setAlpha(1.0f);
                owner = this.owner;
                holder = this.holder;
                owner.c(holder);
                owner.removeAnimations.remove(holder);
                owner.dispatchAnimationsFinishedIfIdle();
                break;
            }
            default: {
                this.animator.setListener(null);
                owner = this.owner;
                holder = this.holder;
                owner.c(holder);
                owner.additionAnimations.remove(holder);
                owner.dispatchAnimationsFinishedIfIdle();
                break;
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        switch (this.mode) {
            case 0: {
                super.onAnimationCancel(animation);
                break;
            }
            default: {
                // A cancelled fade-in leaves the view at full alpha instead of partly transparent.
                this.itemView.setAlpha(1.0f);
                break;
            }
        }
    }
}
