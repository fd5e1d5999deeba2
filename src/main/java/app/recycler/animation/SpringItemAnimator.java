/*
 * Animates list item additions, removals, moves and changes with one shared spring interpolator,
 * in three stages. First i(), l(), k() and j() record each change in a pending list and preset the
 * view: alpha 0 for additions, an offset back to the old place for moves and changes. Then h()
 * starts removals at once and copies the other pending lists into batches run by
 * AnimationBatchRunner, delayed behind removals. Finally listeners take each holder out of its
 * running list. e() and f() cut one holder or everything short, and g() reports whether any list
 * still holds work, which decides when d() is called.
 */
package app.recycler.animation;

import app.view.ViewCompatHolder;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.q0_2;
import androidx.recyclerview.widget.v0_2;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import miuix.animation.utils.EaseManager;

/**
 * Spring based animator
 */
public final class SpringItemAnimator extends v0_2 {
    /**
     * Spring with damping 0.9, response 0.3 and a 300 ms duration, shared by every instance and
     * set on each item view's animator.
     */
    public static final EaseManager.SpringInterpolator SPRING_INTERPOLATOR;
    /**
     * Created lazily from a new ValueAnimator in prepareForAnimation and shared by all instances.
     */
    public static TimeInterpolator defaultInterpolator;

    /**
     * Filled by l(), i(), k() and j() in that order and emptied by h(), e() or f().
     */
    public final ArrayList pendingRemovals = new ArrayList();
    public final ArrayList pendingAdditions = new ArrayList();
    public final ArrayList pendingMoves = new ArrayList();
    public final ArrayList pendingChanges = new ArrayList();

    /**
     * Copies of pending lists that h() has scheduled but whose runner has not started yet; each
     * runner clears its own batch and removes it.
     */
    public final ArrayList additionBatches = new ArrayList();
    public final ArrayList moveBatches = new ArrayList();
    public final ArrayList changeBatches = new ArrayList();

    /**
     * Holders whose animations are running; end listeners take them out, and g() counts them as
     * work until then.
     */
    public final ArrayList additionAnimations = new ArrayList();
    public final ArrayList moveAnimations = new ArrayList();
    public final ArrayList removeAnimations = new ArrayList();
    public final ArrayList changeAnimations = new ArrayList();

    /**
     * Sets the inherited durations to 300 ms. The code here uses c for additions, d for removals,
     * e for moves and f for changes.
     */
    public SpringItemAnimator() {
        c = 300L;
        d = 300L;
        e = 300L;
        f = 300L;
    }

    /**
     * A nonempty list alone makes the result true; only an empty list leaves the answer to the
     * superclass.
     */
    @Override
    public final boolean b(q0_2 holder, List list) {
        return !list.isEmpty() || super.b(holder, list);
    }

    /**
     * Cuts short every animation of one holder. It cancels the view's animator, then searches each
     * pending list and batch from the end. For each match it restores alpha or translation and
     * calls c(). Finally it drops the holder from the running lists and checks whether the
     * animator is idle. Counting down keeps the indices still to be visited valid while entries
     * are removed.
     */
    @Override
    public final void e(q0_2 holder) {
        View view = holder.itemView;
        view.animate().cancel();
        ArrayList moves = this.pendingMoves;
        int size = moves.size();
        while (true) {
            size--;
            if (size < 0) {
                break;
            }
            // Every matching pending move is removed here, while the batch loop below stops after
            // the first match in each batch.
            if (((ChangeInfo) moves.get(size)).holder == holder) {
                View itemView = holder.itemView;
                itemView.setTranslationY(0.0f);
                itemView.setTranslationX(0.0f);
                c(holder);
                moves.remove(size);
            }
        }
        // Ends this holder's side of each pending change and drops a record once both of its sides
        // are gone.
        removeHolderFromBatch(this.pendingChanges, holder);
        if (this.pendingRemovals.remove(holder)) {
            view.setAlpha(1.0f);
            c(holder);
        }
        if (this.pendingAdditions.remove(holder)) {
            holder.itemView.setAlpha(1.0f);
            c(holder);
        }
        ArrayList changeBatchList = this.changeBatches;
        for (int batchIndex = changeBatchList.size() - 1; batchIndex >= 0; batchIndex--) {
            ArrayList changeBatch = (ArrayList) changeBatchList.get(batchIndex);
            removeHolderFromBatch(changeBatch, holder);
            // A batch emptied here is removed so g() no longer counts it.
            if (changeBatch.isEmpty()) {
                changeBatchList.remove(batchIndex);
            }
        }
        ArrayList moveBatchList = this.moveBatches;
        for (int batchIndex = moveBatchList.size() - 1; batchIndex >= 0; batchIndex--) {
            ArrayList moveBatch = (ArrayList) moveBatchList.get(batchIndex);
            int itemIndex = moveBatch.size() - 1;
            while (true) {
                if (itemIndex < 0) {
                    break;
                }
                if (((ChangeInfo) moveBatch.get(itemIndex)).holder == holder) {
                    View itemView = holder.itemView;
                    itemView.setTranslationY(0.0f);
                    itemView.setTranslationX(0.0f);
                    c(holder);
                    moveBatch.remove(itemIndex);
                    if (moveBatch.isEmpty()) {
                        moveBatchList.remove(batchIndex);
                    }
                    break;
                } else {
                    itemIndex--;
                }
            }
        }
        ArrayList additionBatchList = this.additionBatches;
        for (int batchIndex = additionBatchList.size() - 1; batchIndex >= 0; batchIndex--) {
            ArrayList additionBatch = (ArrayList) additionBatchList.get(batchIndex);
            if (additionBatch.remove(holder)) {
                holder.itemView.setAlpha(1.0f);
                c(holder);
                if (additionBatch.isEmpty()) {
                    additionBatchList.remove(batchIndex);
                }
            }
        }
        // Taking the holder out of every running list keeps g() accurate for the idle check that
        // follows.
        this.removeAnimations.remove(holder);
        this.additionAnimations.remove(holder);
        this.changeAnimations.remove(holder);
        this.moveAnimations.remove(holder);
        dispatchAnimationsFinishedIfIdle();
    }

    /**
     * Ends all work at once. Pending entries are set to their final state and released. Then, if
     * g() still reports work, scheduled batches are drained the same way, running animations are
     * cancelled and d() is called.
     */
    @Override
    public final void f() {
        ArrayList moves = this.pendingMoves;
        int size = moves.size();
        while (true) {
            size--;
            if (size < 0) {
                break;
            }
            ChangeInfo changeInfo = (ChangeInfo) moves.get(size);
            View view = changeInfo.holder.itemView;
            view.setTranslationY(0.0f);
            view.setTranslationX(0.0f);
            c(changeInfo.holder);
            moves.remove(size);
        }
        ArrayList removals = this.pendingRemovals;
        int removalIndex = removals.size();
        while (true) {
            removalIndex--;
            if (removalIndex < 0) {
                break;
            }
            // A pending removal has not started fading, so only c() is called and its alpha is
            // left as it is.
            c((q0_2) removals.get(removalIndex));
            removals.remove(removalIndex);
        }
        ArrayList additions = this.pendingAdditions;
        int additionIndex = additions.size();
        while (true) {
            additionIndex--;
            if (additionIndex < 0) {
                break;
            }
            q0_2 holder = (q0_2) additions.get(additionIndex);
            holder.itemView.setAlpha(1.0f);
            c(holder);
            additions.remove(additionIndex);
        }
        ArrayList changes = this.pendingChanges;
        int changeIndex = changes.size();
        while (true) {
            changeIndex--;
            if (changeIndex < 0) {
                break;
            }
            ContentLoader change = (ContentLoader) changes.get(changeIndex);
            q0_2 oldHolder = change.oldHolder;
            if (oldHolder != null) {
                endChangeAnimation(change, oldHolder);
            }
            q0_2 newHolder = change.newHolder;
            if (newHolder != null) {
                endChangeAnimation(change, newHolder);
            }
        }
        // endChangeAnimation only nulls holders and removes no records, so the pending change
        // records are cleared in one step after the loop.
        changes.clear();
        // When every list is empty there is nothing to cancel, and the method returns without
        // calling d().
        if (!g()) {
            return;
        }
        ArrayList moveBatchList = this.moveBatches;
        int moveBatchIndex = moveBatchList.size();
        while (true) {
            moveBatchIndex--;
            if (moveBatchIndex < 0) {
                break;
            }
            ArrayList moveBatch = (ArrayList) moveBatchList.get(moveBatchIndex);
            int itemIndex = moveBatch.size();
            while (true) {
                itemIndex--;
                if (itemIndex < 0) {
                    break;
                }
                ChangeInfo moveInfo = (ChangeInfo) moveBatch.get(itemIndex);
                View view = moveInfo.holder.itemView;
                view.setTranslationY(0.0f);
                view.setTranslationX(0.0f);
                c(moveInfo.holder);
                moveBatch.remove(itemIndex);
                if (moveBatch.isEmpty()) {
                    moveBatchList.remove(moveBatch);
                }
            }
        }
        ArrayList additionBatchList = this.additionBatches;
        int additionBatchIndex = additionBatchList.size();
        while (true) {
            additionBatchIndex--;
            if (additionBatchIndex < 0) {
                break;
            }
            ArrayList additionBatch = (ArrayList) additionBatchList.get(additionBatchIndex);
            int itemIndex = additionBatch.size();
            while (true) {
                itemIndex--;
                if (itemIndex < 0) {
                    break;
                }
                q0_2 holder = (q0_2) additionBatch.get(itemIndex);
                holder.itemView.setAlpha(1.0f);
                c(holder);
                additionBatch.remove(itemIndex);
                if (additionBatch.isEmpty()) {
                    additionBatchList.remove(additionBatch);
                }
            }
        }
        ArrayList changeBatchList = this.changeBatches;
        int changeBatchIndex = changeBatchList.size();
        while (true) {
            changeBatchIndex--;
            if (changeBatchIndex < 0) {
                break;
            }
            ArrayList changeBatch = (ArrayList) changeBatchList.get(changeBatchIndex);
            int itemIndex = changeBatch.size();
            while (true) {
                itemIndex--;
                if (itemIndex < 0) {
                    break;
                }
                ContentLoader change = (ContentLoader) changeBatch.get(itemIndex);
                q0_2 oldHolder = change.oldHolder;
                if (oldHolder != null) {
                    endChangeAnimation(change, oldHolder);
                }
                q0_2 newHolder = change.newHolder;
                if (newHolder != null) {
                    endChangeAnimation(change, newHolder);
                }
                if (changeBatch.isEmpty()) {
                    changeBatchList.remove(changeBatch);
                }
            }
        }
        // Stops whatever is still animating on the views of all four running lists before d() is
        // called.
        cancelAnimations(this.removeAnimations);
        cancelAnimations(this.moveAnimations);
        cancelAnimations(this.additionAnimations);
        cancelAnimations(this.changeAnimations);
        d();
    }

    /**
     * True while any of the eleven pending, batch or running lists holds an entry. For example, a
     * posted move batch on its own keeps this true during its 100 ms delay.
     */
    @Override
    public final boolean g() {
        return (this.pendingAdditions.isEmpty() && this.pendingChanges.isEmpty() &&
                this.pendingMoves.isEmpty() && this.pendingRemovals.isEmpty() && this.moveAnimations.isEmpty() && this.removeAnimations.isEmpty() && this.additionAnimations.isEmpty() && this.changeAnimations.isEmpty() && this.moveBatches.isEmpty() && this.additionBatches.isEmpty() && this.changeBatches.isEmpty()) ? false : true;
    }

    /**
     * Starts pending work. Removals fade out at once, moves and changes wait 100 ms when removals
     * exist, and additions wait for whatever runs before them.
     */
    @Override
    public final void h() {
        final ArrayList pendingRemovals = this.pendingRemovals;
        boolean removeEmpty = pendingRemovals.isEmpty();
        final ArrayList pendingMoves = this.pendingMoves;
        boolean moveEmpty = pendingMoves.isEmpty();
        final ArrayList pendingChanges = this.pendingChanges;
        boolean changeEmpty = pendingChanges.isEmpty();
        final ArrayList pendingAdditions = this.pendingAdditions;
        boolean additionEmpty = pendingAdditions.isEmpty();
        if (!removeEmpty || !moveEmpty || !additionEmpty || !changeEmpty) {
            for (final Object removal : pendingRemovals) {
                final View itemView = ((q0_2) removal).itemView;
                final ViewPropertyAnimator anim = ((q0_2) removal).itemView.animate();

                // Each holder being removed enters removeAnimations before its fade starts, so g()
                // stays true until listener mode 0 takes it out.
                this.removeAnimations.add(removal);
                anim.setInterpolator(SPRING_INTERPOLATOR);
                anim.setDuration(d).alpha(0.0f).setListener(new ViewAlphaAnimatorListener(
                        this, ((q0_2) removal), anim, itemView)).start();
            }
            pendingRemovals.clear();
            long delay = 100L;
            if (!moveEmpty) {
                final ArrayList moveBatch = new ArrayList();
                // The batch is a copy added to moveBatches before the pending list is cleared, so
                // its entries stay visible to g(), e() and f() during the delay.
                moveBatch.addAll(pendingMoves);
                this.moveBatches.add(moveBatch);
                pendingMoves.clear();
                final AnimationBatchRunner animationBatchRunner =
                        new AnimationBatchRunner(this, moveBatch, 0);
                // Moves wait 100 ms so removals can fade first, posted on the first moved view's
                // animation timing; with no removals the runner runs at once.
                if (!removeEmpty) {
                    final View itemView2 = ((ChangeInfo) moveBatch.get(0)).holder.itemView;
                    final WeakHashMap animatorMap = ViewCompatHolder.animatorMap;
                    itemView2.postOnAnimationDelayed(animationBatchRunner, 100L);
                } else {
                    animationBatchRunner.run();
                }
            }
            if (!changeEmpty) {
                final ArrayList changeBatch = new ArrayList();
                changeBatch.addAll(pendingChanges);
                this.changeBatches.add(changeBatch);
                pendingChanges.clear();
                final AnimationBatchRunner animationBatchRunner2 =
                        new AnimationBatchRunner(this, changeBatch, 1);
                // Changes follow the same rule as moves, posted on the first change's old view.
                if (!removeEmpty) {
                    final View itemView3 = ((ContentLoader) changeBatch.get(0)).oldHolder.itemView;
                    final WeakHashMap animatorMap = ViewCompatHolder.animatorMap;
                    itemView3.postOnAnimationDelayed(animationBatchRunner2, 100L);
                } else {
                    animationBatchRunner2.run();
                }
            }
            if (!additionEmpty) {
                final ArrayList additionBatch = new ArrayList();
                additionBatch.addAll(pendingAdditions);
                this.additionBatches.add(additionBatch);
                pendingAdditions.clear();
                final AnimationBatchRunner animationBatchRunner3 =
                        new AnimationBatchRunner(this, additionBatch, 2);
                // Additions wait 100 ms when removals exist, plus 50 ms when moves or changes
                // exist. Removals with moves give 150 ms, moves alone 50 ms and removals alone 100
                // ms. With nothing before them they start at once.
                if (!removeEmpty || !moveEmpty || !changeEmpty) {
                    if (removeEmpty) {
                        delay = 0L;
                    }
                    final long totalDelay = delay +
                            ((!moveEmpty || !changeEmpty) ? 50L : 0L);
                    final View itemView4 = ((q0_2) additionBatch.get(0)).itemView;
                    final WeakHashMap animatorMap = ViewCompatHolder.animatorMap;
                    itemView4.postOnAnimationDelayed(animationBatchRunner3, totalDelay);
                } else {
                    animationBatchRunner3.run();
                }
            }
        }
    }

    /**
     * Queues an addition: the view starts transparent and the addition runner later fades it to 1.
     */
    @Override
    public final void i(q0_2 holder) {
        q(holder);
        holder.itemView.setAlpha(0.0f);
        this.pendingAdditions.add(holder);
    }

    /**
     * Queues a change between two holders; the same holder on both sides is handled as a move
     * instead.
     */
    @Override
    public final boolean j(q0_2 holder, q0_2 newHolder, int left, int top, int oldLeft, int oldTop) {
        if (holder == newHolder) {
            return k(holder, oldLeft, top, oldLeft, oldTop);
        }
        final float translationY = holder.itemView.getTranslationY();
        final float alpha = holder.itemView.getAlpha();
        q(holder);
        // How far the new view must start so it lines up with the old one. Top 100, oldTop 160 and
        // no translation give 60, so the new view starts at translationY -60 and slides to 0,
        // while the old view slides 60 and fades out.
        final int offsetY = (int) (oldTop - top - translationY);
        holder.itemView.setTranslationY(translationY);
        holder.itemView.setAlpha(alpha);
        q(newHolder);
        newHolder.itemView.setTranslationY(-offsetY);
        newHolder.itemView.setAlpha(0.0f);
        ArrayList changes = this.pendingChanges;
        ContentLoader change = new ContentLoader();
        change.oldHolder = holder;
        change.newHolder = newHolder;
        change.fromX = oldLeft;
        change.fromY = top;
        change.toX = oldLeft;
        change.toY = oldTop;
        changes.add(change);
        return true;
    }

    /**
     * Queues a move. The start is the view's position including any live translation. The view is
     * offset back by the delta so it looks unmoved until the runner animates translation to 0.
     * With left 0, top 100, toX 0, toY 250 and no translation, deltaY is 150 and translationY
     * becomes -150.
     */
    @Override
    public final boolean k(q0_2 holder, int left, int top, int toX, int toY) {
        View view = holder.itemView;
        int translationX = left + ((int) view.getTranslationX());
        int translationY = top + ((int) holder.itemView.getTranslationY());
        q(holder);
        int deltaX = toX - translationX;
        int deltaY = toY - translationY;
        // Nothing to animate: the holder goes straight to c(), and false tells the caller that no
        // animation was queued.
        if (deltaX == 0 && deltaY == 0) {
            c(holder);
            return false;
        }
        if (deltaX != 0) {
            view.setTranslationX(-deltaX);
        }
        if (deltaY != 0) {
            view.setTranslationY(-deltaY);
        }
        ArrayList moves = this.pendingMoves;
        ChangeInfo changeInfo = new ChangeInfo();
        changeInfo.holder = holder;
        changeInfo.fromX = translationX;
        changeInfo.fromY = translationY;
        changeInfo.toX = toX;
        changeInfo.toY = toY;
        moves.add(changeInfo);
        return true;
    }

    /**
     * Queues a removal, which h() later fades to 0.
     */
    @Override
    public final void l(q0_2 holder) {
        q(holder);
        this.pendingRemovals.add(holder);
    }

    /**
     * Counts down from the end, cancelling each holder's view animator.
     */
    public final void cancelAnimations(ArrayList animations) {
        int size = animations.size();
        while (true) {
            size--;
            if (size < 0) {
                return;
            }
            ((q0_2) animations.get(size)).itemView.animate().cancel();
        }
    }

    /**
     * Called from every end listener and from e(), so d() runs only when no list holds work.
     */
    public final void dispatchAnimationsFinishedIfIdle() {
        if (g()) {
            return;
        }
        d();
    }

    /**
     * Visits records from the end because a record is removed once both of its holders have been
     * ended, which keeps the indices still to be visited valid.
     */
    public final void removeHolderFromBatch(ArrayList changes, q0_2 holder) {
        ContentLoader batch;
        boolean findAndEndAnim;
        for (int count = changes.size() - 1; count >= 0; count--) {
            batch = (ContentLoader) changes.get(count);
            findAndEndAnim = endChangeAnimation(batch, holder);
            if (findAndEndAnim && batch.oldHolder == null && batch.newHolder == null) {
                changes.remove(batch);
            }
        }
    }

    /**
     * Checks newHolder first, so a record holding the same holder on both sides needs two calls.
     * With no match it returns false and changes nothing. With a match it nulls that side, resets
     * the view to alpha 1 and zero translation, and passes the holder to c().
     */
    public final boolean endChangeAnimation(ContentLoader info, q0_2 item) {
        if (info.newHolder == item) {
            info.newHolder = null;
        } else if (info.oldHolder == item) {
            info.oldHolder = null;
        } else {
            return false;
        }
        item.itemView.setAlpha(1.0f);
        item.itemView.setTranslationX(0.0f);
        item.itemView.setTranslationY(0.0f);
        c(item);
        return true;
    }

    /**
     * Restores the view animator's interpolator, which would otherwise keep the spring set by
     * earlier animations, then ends any animation of this holder through e().
     */
    public final void prepareForAnimation(q0_2 holder) {
        if (defaultInterpolator == null) {
            defaultInterpolator = new ValueAnimator().getInterpolator();
        }
        holder.itemView.animate().setInterpolator(defaultInterpolator);
        this.e(holder);
    }

    static {
        SPRING_INTERPOLATOR =
                new EaseManager.SpringInterpolator().setDamping(0.9f).setResponse(0.3f)
                        .setDuration(300L);
    }
}
