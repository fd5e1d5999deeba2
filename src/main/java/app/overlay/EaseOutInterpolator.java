/*
 * Ease-out curve 1 + (t − 1)^n, quintic for degree 0 and cubic for any other degree; at t = 0.5
 * the cubic gives 1 − 0.125 = 0.875.
 */
package app.overlay;

import android.view.animation.Interpolator;

public final class EaseOutInterpolator implements Interpolator {
    public final int degree;

    public EaseOutInterpolator(int i) {
        this.degree = i;
    }

    public final float getInterpolation(float f) {
        switch (this.degree) {
            case 0:
                float f3 = f - 1.0f;
                return 1.0f + (f3 * f3 * f3 * f3 * f3);
            default:
                float f2 = f - 1.0f;
                return 1.0f + (f2 * f2 * f2);
        }
    }
}
