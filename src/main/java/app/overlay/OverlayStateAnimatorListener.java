/*
 * Listener that moves a ComponentHost-backed state machine to a target state over one animation.
 * On start it records the target in scheduler and applies the target's enter effect to the window
 * held in source. On an uncancelled end it commits the target into value and applies its exit
 * effect. On cancel it rolls scheduler back to the committed value. Start and end both throw
 * ClassCastException when cache holds any entry, so they complete only with an empty cache.
 */
package app.overlay;

import android.animation.Animator;

import app.finder.json.ComponentHost;
import com.mi.appfinder.ui.globalsearch.overlay.SearchOverlayWindow;

import java.util.ArrayList;

public final class OverlayStateAnimatorListener extends OnEndUnlessCancelledListener {
    public final ComponentHost controller;
    public final OverlayState targetState;

    public OverlayStateAnimatorListener(ComponentHost componentHost, OverlayState overlayState) {
        this.controller = componentHost;
        this.targetState = overlayState;
    }

    public final void onAnimationCancel(Animator animator) {
        this.cancelled = true;
        ComponentHost componentHost = this.controller;
        componentHost.scheduler = (OverlayState) componentHost.value;
    }

    public final void runOnEnd() {
        OverlayState overlayState = this.targetState;
        ComponentHost controller = this.controller;
        OverlayState overlayState2 = (OverlayState) controller.value;
        if (overlayState != overlayState2) {
            controller.value = overlayState;
        }
        overlayState.applyExit((SearchOverlayWindow) controller.source);

        ArrayList arrayList = (ArrayList) controller.cache;
        int size = arrayList.size() - 1;
        if (size >= 0) {
            // the registered listener never has the expected type
            arrayList.get(size).getClass();
            throw new ClassCastException();
        }
    }

    public final void onAnimationStart(Animator animator) {
        ComponentHost controller = this.controller;
        ((OverlayState) controller.scheduler).getClass();
        OverlayState overlayState = this.targetState;
        controller.scheduler = overlayState;
        overlayState.applyEnter((SearchOverlayWindow) controller.source);

        ArrayList arrayList = (ArrayList) controller.cache;
        int size = arrayList.size() - 1;
        if (size >= 0) {
            // the registered listener never has the expected type
            arrayList.get(size).getClass();
            throw new ClassCastException();
        }
    }
}
