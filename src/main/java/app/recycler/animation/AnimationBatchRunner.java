/*
 * Starts the animations for one batch that SpringItemAnimator's h() prepared, either at once or
 * posted with a delay on an item view. Mode 0 treats the batch as move records, mode 1 as change
 * records, and any other mode as holders to fade in. Each holder is added to the owner's matching
 * running list before its animation starts. Only after the loop is the batch cleared and dropped
 * from the owner's batch list, so the owner's g() reports work the whole time and e() or f() can
 * still find entries.
 */
package app.recycler.animation;

import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.k_2;
import androidx.recyclerview.widget.q0_2;

import java.util.ArrayList;

import miuix.animation.utils.EaseManager;

public final class AnimationBatchRunner implements Runnable {
    public final SpringItemAnimator owner;
    /**
     * The same list object that h() added to the owner's batch list; the removal at the end finds
     * it by that identity.
     */
    public final ArrayList batch;
    /**
     * 0 move, 1 change, any other value addition; h() passes 0, 1 and 2.
     */
    public final int mode;

    public AnimationBatchRunner(SpringItemAnimator owner,
                                final ArrayList batch, final int mode) {
        this.owner = owner;
        this.batch = batch;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 /* MoveAnimationBatchRunner */: {
                final SpringItemAnimator owner = this.owner;
                final ArrayList batch = this.batch;
                for (final Object changeInfo : batch) {
                    ChangeInfo moveInfo = (ChangeInfo) changeInfo;
                    final q0_2 holder = moveInfo.holder;
                    final View itemView = holder.itemView;
                    // k() left the view offset by minus these deltas, so animating translation to
                    // 0 brings it to its new place. With fromY 100 and toY 250, deltaY is 150 and
                    // the view slides from -150 to 0.
                    final int deltaX = moveInfo.toX - moveInfo.fromX;
                    final int deltaY = moveInfo.toY - moveInfo.fromY;
                    // An axis with zero delta is left alone, so no translation is animated on it.
                    if (deltaX != 0) {
                        itemView.animate().translationX(0.0f);
                    }
                    if (deltaY != 0) {
                        itemView.animate().translationY(0.0f);
                    }
                    final ViewPropertyAnimator animator = itemView.animate();
                    final ArrayList animations = owner.moveAnimations;
                    animations.add(holder);
                    animator.setInterpolator(SpringItemAnimator.SPRING_INTERPOLATOR);
                    // The duration comes from the owner's e field, 300 ms from its constructor;
                    // the listener receives both deltas and the animator.
                    animator.setDuration(owner.e).setListener(new k_2(
                            owner, holder, deltaX, itemView, deltaY, animator, 1)).start();
                }
                batch.clear();
                owner.moveBatches.remove(batch);
                break;
            }
            case 1 /* ChangeAnimationBatchRunner */: {
                final SpringItemAnimator owner = this.owner;
                final ArrayList<ContentLoader> batch = (ArrayList) this.batch;
                for (ContentLoader changeInfo : batch) {
                    // Either holder of a change may be null, for example after e() ended that
                    // side, and that side is then skipped.
                    final View listenedView = changeInfo.oldHolder == null ? null : changeInfo.oldHolder.itemView;
                    final View watchedView = changeInfo.newHolder == null ? null : changeInfo.newHolder.itemView;
                    final EaseManager.SpringInterpolator interpolator = SpringItemAnimator.SPRING_INTERPOLATOR;
                    final ArrayList animations = owner.changeAnimations;
                    if (listenedView != null) {
                        final ViewPropertyAnimator oldViewAnim = listenedView.animate()
                                .setDuration(owner.f);
                        animations.add(changeInfo.oldHolder);
                        oldViewAnim.setInterpolator(interpolator);
                        // The old view slides by the change's deltas while fading to 0; listener
                        // mode 0 resets it and releases the old holder at the end.
                        oldViewAnim.translationX((float) changeInfo.toX - changeInfo.fromX);
                        oldViewAnim.translationY((float) changeInfo.toY - changeInfo.fromY);
                        oldViewAnim.alpha(0.0f).setListener(new ChangeAnimatorListener(
                                owner, changeInfo, oldViewAnim, listenedView, 0)).start();
                    }
                    if (watchedView != null) {
                        // j() offset the new view and made it transparent, so it slides back to 0
                        // and fades to 1 over the owner's f field; listener mode 1 handles its
                        // end.
                        final ViewPropertyAnimator answer = watchedView.animate();
                        animations.add(changeInfo.newHolder);
                        answer.setInterpolator(interpolator);
                        answer.translationX(0.0f).translationY(0.0f).setDuration(owner.f).alpha(1.0f)
                                .setListener(new ChangeAnimatorListener(
                                        owner, changeInfo, answer, watchedView, 1)).start();
                    }
                }
                batch.clear();
                owner.changeBatches.remove(batch);
                break;
            }
            default: {
                final SpringItemAnimator owner = this.owner;
                final ArrayList batch = this.batch;

                for (final Object changeInfo : batch) {
                    final View itemView = ((q0_2) changeInfo).itemView;
                    final ViewPropertyAnimator anim = ((q0_2) changeInfo).itemView.animate();
                    final ArrayList additionAnimations = owner.additionAnimations;

                    additionAnimations.add(changeInfo);
                    anim.setInterpolator(SpringItemAnimator.SPRING_INTERPOLATOR);
                    // Passing the view before the animator selects ViewAlphaAnimatorListener mode
                    // 1, which drops the holder from additionAnimations at the end; i() had left
                    // alpha at 0.
                    anim.alpha(1.0f).setDuration(owner.c).setListener(new ViewAlphaAnimatorListener(
                            owner, (q0_2) changeInfo, itemView, anim)).start();
                }
                batch.clear();
                owner.additionBatches.remove(batch);
                break;
            }
        }
    }
}
