/*
 * Base touch handler that turns a swipe into a seekable overlay transition. nextStateFor maps the
 * current state and swipe direction to a target, and the sign of the window's shift range flips
 * what each direction means. startTransition resolves the start state and builds the state
 * machine's transition through its AnimationCanceler. It wraps that transition in a
 * ProgressAnimatorSet kept in animation, sets scale from the shift range and fires start callbacks
 * through the set. The tracker created here receives this handler.
 */
package app.overlay;

import android.animation.AnimatorSet;
import android.view.Gravity;

import app.dispatch5.PendingActions;
import app.finder.json.ComponentHost;
import com.mi.appfinder.ui.globalsearch.overlay.SearchOverlayWindow;

public class TouchHandler {
    /**
     * True when routing has excluded this handler for the current gesture.
     */
    public boolean claimed;
    /**
     * Start state of the transition in animation; it stays null until the first transition.
     */
    public OverlayState currentState;
    public final FlingState flingState = new FlingState();
    public ProgressAnimatorSet animation;
    public float progressStart;
    /** The scrolled distance in px where the current transition started. */
    public float progressAnimatorProgress;
    public float scale;
    public final SwipeTouchTracker scroller;
    public OverlayState targetState;
    public boolean pending;
    public float velocity;
    public final SearchOverlayWindow window;

    // The names the finished transition's listener (SsmlImportTask kind 14) uses: the animation,
    // the tracker's touch state and the window whose state machine settles on the target.
    public ProgressAnimatorSet getPendingGesture() {
        return animation;
    }

    public void setPendingGesture(ProgressAnimatorSet gesture) {
        animation = gesture;
    }

    public SwipeTouchTracker getState() {
        return scroller;
    }

    public SearchOverlayWindow getHost() {
        return window;
    }

    public TouchHandler(SearchOverlayWindow searchOverlayWindow) {
        this.window = searchOverlayWindow;
        this.scroller = new SwipeTouchTracker(searchOverlayWindow, this, (Gravity.isHorizontal(searchOverlayWindow.stateFlags)) ? SwipeTouchTracker.VERTICAL_AXIS : SwipeTouchTracker.HORIZONTAL_AXIS);
    }

    public final OverlayState nextStateFor(OverlayState overlayState, boolean z) {
        // With a positive range, hidden or peeking with z true goes to shown, and shown with z
        // false goes to hidden. A zero or negative range swaps which z does each. Any other pair
        // returns the state unchanged, which callers read as no change.
        if (this.window.shiftController.shiftRange > 0) {
            if ((overlayState == OverlayState.HIDDEN || overlayState == OverlayState.PEEKING) && z) {
                return OverlayState.SHOWN;
            }
            if (overlayState == OverlayState.SHOWN && !z) {
                return OverlayState.HIDDEN;
            }
        } else {
            if ((overlayState == OverlayState.HIDDEN || overlayState == OverlayState.PEEKING) && !z) {
                return OverlayState.SHOWN;
            }
            if (overlayState == OverlayState.SHOWN && z) {
                return OverlayState.HIDDEN;
            }
        }
        return overlayState;
    }

    public final boolean startTransition(boolean z, boolean z2) {
        OverlayState overlayState = this.currentState;
        SearchOverlayWindow searchOverlayWindow = this.window;
        // The start state is the scheduled state when no transition has run, the previous target
        // when chaining with z true, and otherwise the previous start.
        if (overlayState == null) {
            overlayState = (OverlayState) searchOverlayWindow.overlayStateMachine.scheduler;
        } else if (z) {
            overlayState = this.targetState;
        }
        OverlayState nextStateFor = nextStateFor(overlayState, z2);
        // Refused when a transition exists and this one would repeat it or would not change state;
        // without an existing transition, even a no-change target starts one.
        if (this.animation != null && ((overlayState == this.currentState && nextStateFor == this.targetState) || overlayState == nextStateFor)) {
            return false;
        }
        this.currentState = overlayState;
        this.targetState = nextStateFor;
        this.progressStart = 0.0f;
        float f = searchOverlayWindow.shiftController.shiftRange;
        // The duration is twice the absolute shift range, read as milliseconds: a range of -210 px
        // gives 420 ms.
        long abs = Math.abs((long) (2.0f * f));
        ComponentHost componentHost = searchOverlayWindow.overlayStateMachine;
        OverlayState overlayState2 = this.targetState;
        componentHost.getClass();
        PendingActions pendingActions = new PendingActions();
        AnimationCanceler animationCanceler = (AnimationCanceler) componentHost.primary;
        animationCanceler.reset();
        animationCanceler.hasPending = true;
        animationCanceler.durationMillis = abs;
        AnimatorSet buildTransition = componentHost.buildTransition(overlayState2, pendingActions);
        animationCanceler.activeSet = new ProgressAnimatorSet(buildTransition, abs);
        ProgressAnimatorSet progressAnimatorSet = animationCanceler.activeSet;
        this.animation = progressAnimatorSet;
        float targetProgress = this.currentState.targetProgress();
        // With range 300 from hidden (0) to shown (1), the denominator is 1·(-300) - 0·(-300) =
        // -300, so scale is -1/300. Equal target progress values, as from hidden to peeking, or a
        // zero range give a zero denominator and an infinite scale.
        this.scale = 1.0f / ((this.targetState.targetProgress() * (-f)) - (targetProgress * (-f)));
        ProgressAnimatorSet.startAll(progressAnimatorSet.animatorSet);
        return true;
    }
}
