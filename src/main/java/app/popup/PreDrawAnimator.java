/*
 * One-shot pre-draw hook that starts a popup's open animation once its anchor view has been laid
 * out. It reads the anchor's bounds and swaps any previous PopupTransitionListener on the shared
 * AnimConfig for a new one built from those bounds and the two gravity values. It then fades the
 * anchor's alpha from 0 to 1. Finally it animates PopupAnimState through stateStyle from a start
 * state to a state named "end" with that config, so the new listener receives the frames.
 */
package app.popup;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import miuix.animation.Folme;
import miuix.animation.FolmeStyle;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.property.ViewProperty;

public final class PreDrawAnimator implements ViewTreeObserver.OnPreDrawListener {
    public final int gravity;
    public final PopupAnimState owner;
    public final int verticalGravity;

    public PreDrawAnimator(PopupAnimState popupAnimState, int i, int i2) {
        this.owner = popupAnimState;
        this.gravity = i;
        this.verticalGravity = i2;
    }

    @Override // android.view.ViewTreeObserver.OnPreDrawListener
    public final boolean onPreDraw() {
        PopupAnimState popupAnimState = this.owner;
        // Unregisters first, so the setup runs only on the first pre-draw after registration.
        popupAnimState.anchorView.getViewTreeObserver().removeOnPreDrawListener(this);
        View view = popupAnimState.anchorView;
        // Read at pre-draw time, when layout has assigned the anchor its bounds.
        int left = view.getLeft();
        int top = view.getTop();
        int right = view.getRight();
        int bottom = view.getBottom();
        PopupTransitionListener popupTransitionListener = popupAnimState.transitionListener;
        AnimConfig animConfig = popupAnimState.config;
        // Dropping the old listener keeps a repeated open from driving two transition listeners on
        // one config.
        if (popupTransitionListener != null) {
            animConfig.removeListeners(popupTransitionListener);
        }
        PopupTransitionListener popupTransitionListener2 = new PopupTransitionListener(popupAnimState, new Rect(left, top, right, bottom), this.gravity, this.verticalGravity);
        popupAnimState.transitionListener = popupTransitionListener2;
        // Copied before the animation starts; onUpdate reads it on every frame.
        popupTransitionListener2.targetDim = popupAnimState.targetDim;
        animConfig.addListeners(popupTransitionListener2);
        FolmeStyle folmeStyle = Folme.use(view);
        // Alpha is forced to 0 before animating to 1 with endValue, so the fade always starts from
        // transparent.
        FolmeStyle resetStyle = folmeStyle.resetTo(ViewProperty.ALPHA, 0.0f);
        resetStyle.to(ViewProperty.ALPHA, 1.0f, popupAnimState.endValue);
        PopupFieldProperty progressProperty = PopupAnimState.progressProperty;
        AnimState startState = new AnimState().add(progressProperty, 0.0);
        // The name "end" is what PopupTransitionListener.onComplete matches to restore the full
        // bounds.
        AnimState endState = new AnimState("end").add(progressProperty, 1.0);
        Folme.use(popupAnimState);
        popupAnimState.stateStyle.resetTo(startState).to(endState, new AnimConfig[]{animConfig});
        // Returning false cancels the current drawing pass.
        return false;
    }
}
