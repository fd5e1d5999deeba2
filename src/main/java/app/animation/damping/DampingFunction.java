/*
 * Adapts one damping model to the Function interface: apply passes x and the stored model to the
 * static a() of the class that kind selects.
 */
package app.animation.damping;

import miuix.animation.function.CriticalDamping;
import miuix.animation.function.Differentiable;
import miuix.animation.function.FreeDamping;
import miuix.animation.function.Function;
import miuix.animation.function.InverseProportional;
import miuix.animation.function.OverDamping;
import miuix.animation.function.UnderDamping;

public final class DampingFunction implements Function {
    /**
     * Picks the model class: 0 critical, 1 free, 2 inverse-proportional, 3 over-damping, and any
     * other value under-damping.
     */
    public final int kind;
    public final Differentiable model;

    public DampingFunction(Differentiable model, final int kind) {
        this.kind = kind;
        this.model = model;
    }

    @Override
    public final double apply(double x) {
        // The cast throws ClassCastException when model is not an instance of the class kind
        // selects, for example kind 0 with a FreeDamping model.
        switch (kind) {
            case 0 /* CriticalDamping */:
                return CriticalDamping.a((CriticalDamping) model, x);
            case 1 /* FreeDamping */:
                return FreeDamping.a((FreeDamping) model, x);
            case 2 /* InverseProportional */:
                return InverseProportional.a((InverseProportional) model, x);
            case 3 /* OverDamping */:
                return OverDamping.a((OverDamping) model, x);
            default:
                return UnderDamping.a((UnderDamping) model, x);
        }
    }
}
