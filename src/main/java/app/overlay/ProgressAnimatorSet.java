/*
 * Drives an AnimatorSet by seeking it instead of playing it. The constructor flattens the set into
 * its leaf ValueAnimators, pushing each set's duration and interpolator down to its children. It
 * also adds a linear 0-to-1 progress animator whose every frame feeds setProgress, which seeks
 * each leaf to progress times the total duration. Gestures can call setProgress directly. When the
 * progress animator ends uncancelled, end callbacks go through the set and onFinished runs. The
 * static helpers fire start, cancel or end callbacks through a whole animator tree without running
 * it.
 */
package app.overlay;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

import app.animation2.AnimatorCallback;
import app.search.SsmlImportTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ProgressAnimatorSet implements ValueAnimator.AnimatorUpdateListener {
    public final ValueAnimator[] childAnimators;
    public final long durationMillis;
    /**
     * While true, setProgress still records progress but leaves the children where they are.
     */
    public boolean paused;
    public float progress;
    public final ValueAnimator progressAnimator;
    public final AnimatorSet animatorSet;
    public SsmlImportTask onFinished;

    public ProgressAnimatorSet(AnimatorSet animatorSet, long durationMillis) {
        this.paused = false;
        this.animatorSet = animatorSet;
        this.durationMillis = durationMillis;
        this.progressAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        this.progressAnimator.setInterpolator(Interpolators.LINEAR);
        this.progressAnimator.addListener(new EndActionListener(this, 0));
        this.progressAnimator.addUpdateListener(this);
        animatorSet.addListener(new AnimatorCallback(this, 1));
        ArrayList arrayList = new ArrayList();
        flattenAnimators(animatorSet, arrayList);
        // The leaf list is fixed here; animators added to the set later are never seeked.
        this.childAnimators = (ValueAnimator[]) arrayList.toArray(new ValueAnimator[arrayList.size()]);
    }

    public static void cancelAll(Animator animator) {
        for (Animator.AnimatorListener animatorListener : (List<Animator.AnimatorListener>) nullToEmpty(animator.getListeners())) {
            animatorListener.onAnimationCancel(animator);
        }
        if (animator instanceof AnimatorSet) {
            for (Animator animator2 : (List<Animator>) nullToEmpty(((AnimatorSet) animator).getChildAnimations())) {
                cancelAll(animator2);
            }
        }
    }

    /**
     * Lets the helpers iterate getListeners results, which are null when an animator has no
     * listeners, without a null check.
     */
    public static List nullToEmpty(ArrayList arrayList) {
        return arrayList == null ? Collections.emptyList() : arrayList;
    }

    public static void startAll(Animator animator) {
        for (Animator.AnimatorListener animatorListener : (List<Animator.AnimatorListener>) nullToEmpty(animator.getListeners())) {
            animatorListener.onAnimationStart(animator);
        }
        if (animator instanceof AnimatorSet) {
            for (Animator animator2 : (List<Animator>) nullToEmpty(((AnimatorSet) animator).getChildAnimations())) {
                startAll(animator2);
            }
        }
    }

    /**
     * A set's duration and interpolator, when present, are written onto each child before
     * recursing, so an outer set's values win over a nested set's. A duration of 0 or less, or a
     * null interpolator, leaves children untouched. Any animator that is neither a ValueAnimator
     * nor an AnimatorSet is rejected.
     */
    public static void flattenAnimators(AnimatorSet animatorSet, ArrayList arrayList) {
        long duration = animatorSet.getDuration();
        TimeInterpolator interpolator = animatorSet.getInterpolator();
        for (Animator animator : animatorSet.getChildAnimations()) {
            if (duration > 0) {
                animator.setDuration(duration);
            }
            if (interpolator != null) {
                animator.setInterpolator(interpolator);
            }
            if (animator instanceof ValueAnimator) {
                arrayList.add((ValueAnimator) animator);
            } else if (animator instanceof AnimatorSet) {
                flattenAnimators((AnimatorSet) animator, arrayList);
            } else {
                throw new RuntimeException("Unknown animation type " + animator);
            }
        }
    }

    /**
     * Example with durationMillis 420: progress 0.5 seeks to 210 ms, 1.2 is capped at 420 and -0.1
     * becomes 0. A leaf only 150 ms long is seeked to its own end at 150 when the target is 210.
     * Fractions of a millisecond are truncated.
     */
    public final void setProgress(float f) {
        this.progress = f;
        if (this.paused) {
            return;
        }
        float f2 = ((float) this.durationMillis) * f;
        long j;
        if (f2 <= 0.0f) {
            j = 0;
        } else {
            j = Math.min((long) f2, this.durationMillis);
        }
        for (ValueAnimator valueAnimator : this.childAnimators) {
            long j3 = j;
            if (j > valueAnimator.getDuration()) {
                j3 = valueAnimator.getDuration();
            }
            valueAnimator.setCurrentPlayTime(j3);
        }
    }

    /** Stops each child and seeks it back to its start (a drag that turns around). */
    public static void cancelAnimationAndReset(ValueAnimator[] children) {
        for (ValueAnimator child : children) {
            child.cancel();
            child.setCurrentPlayTime(0);
        }
    }

    /** Seeks each child to its end pose before the progress animator takes over. */
    public static void animateToFinalPosition(ValueAnimator[] children) {
        for (ValueAnimator child : children) {
            child.setCurrentPlayTime(child.getDuration());
        }
    }

    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        setProgress(((Float) valueAnimator.getAnimatedValue()).floatValue());
    }
}
