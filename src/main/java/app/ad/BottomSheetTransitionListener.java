/*
 * Moves a bottom sheet's view along with an animation. Each update shifts the view so that its top
 * equals the animated "folme_key" value. Completion passes the stored target state to the
 * behavior's D, but only while E is 2. The view is read through the Reference P, so a missing or
 * cleared reference skips the update.
 */
package app.ad;

import android.view.View;

import java.lang.ref.Reference;
import java.util.Collection;

import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;
import miuix.bottomsheet.BottomSheetBehavior;

public final class BottomSheetTransitionListener extends TransitionListener {
    public final BottomSheetBehavior behavior;
    public final int state;

    public BottomSheetTransitionListener(BottomSheetBehavior bottomSheetBehavior, int state) {
        super();
        this.behavior = bottomSheetBehavior;
        this.state = state;
    }

    @Override
    public final void onBegin(Object obj) {
        this.behavior.getClass();
    }

    @Override
    public final void onComplete(Object obj) {
        BottomSheetBehavior bottomSheetBehavior = this.behavior;
        // If E is not 2 when the animation completes, the completion is ignored and D is not
        // called.
        if (bottomSheetBehavior.E == 2) {
            bottomSheetBehavior.D(this.state);
            bottomSheetBehavior.getClass();
        }
    }

    @Override
    public final void onUpdate(Object obj, Collection collection) {
        UpdateInfo byName = UpdateInfo.findByName(collection, "folme_key");
        BottomSheetBehavior behavior = this.behavior;
        Reference reference = behavior.P;
        View view;
        if (reference == null) {
            view = null;
        } else {
            view = (View) reference.get();
        }
        if (byName != null && view != null) {
            int top = view.getTop();
            // offsetTopAndBottom takes a delta, so subtracting the current top turns the absolute
            // animated value into a move; for example, top 400 and value 350 shift the view by
            // -50.
            view.offsetTopAndBottom(byName.getIntValue() - top);
            // For state 5 with E0 present, E0 is ended when either reference is null or cleared,
            // or when the sheet's top plus translationY exceeds the parent height minus 10; for
            // example, a parent of height 1000 needs more than 990.
            if (behavior.E0 != null && this.state == 5) {
                Reference parentReference = behavior.Q;
                if (parentReference != null && behavior.P != null) {
                    View parent = (View) parentReference.get();
                    View sheet = (View) behavior.P.get();
                    // Keep animating until the sheet is within 10px of the parent's bottom edge
                    if (parent != null && sheet != null
                            && !(sheet.getTranslationY() + sheet.getTop() > parent.getHeight() - 10)) {
                        return;
                    }
                }
                behavior.E0.end();
            }
        }
    }
}
