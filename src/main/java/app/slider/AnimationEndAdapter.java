/*
 * Bridges a physics animation's end callback to a DispatchTask, running the task on each end event
 * and ignoring every callback argument.
 */
package app.slider;

import app.dispatch4.DispatchTask;

import miuix.animation.physics.DynamicAnimation;

public final class AnimationEndAdapter implements DynamicAnimation.OnAnimationEndListener {

    public final DispatchTask end;

    public AnimationEndAdapter(DispatchTask d) {
        this.end = d;
    }

    @Override
    public final void onAnimationEnd(DynamicAnimation a, boolean z, float f, float f2) {
        end.run();
    }
}
