/*
 * Completion listener that, after the base class handling, ends the owning PopupAnimState's
 * stateStyle animation each time a transition completes.
 */
package app.popup;

import miuix.animation.listener.TransitionListener;

public final class DismissAnimationListener extends TransitionListener {
    public final PopupAnimState owner;

    public DismissAnimationListener(PopupAnimState popupAnimState) {
        this.owner = popupAnimState;
    }

    @Override
    public final void onComplete(Object obj) {
        super.onComplete(obj);
        this.owner.stateStyle.end();
    }
}
