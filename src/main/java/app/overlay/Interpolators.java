/*
 * Shared interpolator instances: linear, a cubic Bezier standard curve with control points (0.4,
 * 0) and (0.2, 1), and quintic and cubic ease-out curves.
 */
package app.overlay;

import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

public abstract class Interpolators {
    public static final LinearInterpolator LINEAR = new LinearInterpolator();
    public static final PathInterpolator STANDARD = new PathInterpolator(0.4f, 0.0f, 0.2f, 1.0f);
    public static final EaseOutInterpolator EASE_OUT_QUINT = new EaseOutInterpolator(0);
    public static final EaseOutInterpolator EASE_OUT_CUBIC = new EaseOutInterpolator(1);
}
