/*
 * Holds shared animation timing objects and small interpolation helpers. The static initializer
 * builds one linear interpolator and three curves from the fast, medium and slow presets.
 * interpolateBetween clamps a fraction to a window and rescales it before calling lerp.
 */
package app.animation;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.xiaomi.onetrack.MiscHelpers;

import app.interpolator.InterpolatorCurve;

public abstract class AnimationUtils2 {
    public static final InterpolatorCurve fastCurve;
    public static final LinearInterpolator linearInterpolator;
    public static final InterpolatorCurve mediumCurve;
    public static final InterpolatorCurve slowCurve;

    static {
        LinearInterpolator linearInterpolator2 = new LinearInterpolator();
        linearInterpolator = linearInterpolator2;
        fastCurve = new InterpolatorCurve(InterpolatorCurve.FAST);
        mediumCurve = new InterpolatorCurve(InterpolatorCurve.MEDIUM);
        slowCurve = new InterpolatorCurve(InterpolatorCurve.SLOW);
        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    }

    public static float lerp(float f, float f2, float f3) {
        return MiscHelpers.lerp(f2, f, f3, f);
    }

    /**
     * Outside the window the matching edge is returned unchanged. Inside it, the fraction is
     * rescaled to 0..1: with startValue 0.2, endValue 0.6 and fraction 0.4, lerp receives
     * (0.4-0.2)/0.4 = 0.5. Equal bounds never reach the division, because one of the first two
     * tests always matches.
     */
    public static float interpolateBetween(float edge0, float edge1, float startValue, float endValue, float fraction) {
        if (fraction <= startValue) {
            return edge0;
        } else if (fraction >= endValue) {
            return edge1;
        } else {
            return lerp(edge0, edge1, (fraction - startValue) / (endValue - startValue));
        }
    }

    /**
     * Rounds the scaled span before adding the start: f=0.25, i=10, i2=20 gives round(2.5)=3, so
     * 13.
     */
    public static int lerpInt(float f, int i, int i2) {
        return Math.round(f * (i2 - i)) + i;
    }
}
