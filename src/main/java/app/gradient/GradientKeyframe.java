/*
 * Immutable value holder: the constructor stores its six arguments in public final fields, the
 * closer as flags and the interpolator as gradient, keeping references to the objects it was
 * given.
 */
package app.gradient;

public final class GradientKeyframe {
    public final DeferrableSurfaceCloser flags;
    public final GradientStopsInterpolator gradient;
    public final double endProgress;
    public final double startProgress;
    public final long timeOffset;
    public final int repeatCount;

    public GradientKeyframe(long timeOffset, GradientStopsInterpolator gradientStopsInterpolator, DeferrableSurfaceCloser deferrableSurfaceCloser, double startProgress, double endProgress, int repeatCount) {
        this.timeOffset = timeOffset;
        this.gradient = gradientStopsInterpolator;
        this.flags = deferrableSurfaceCloser;
        this.startProgress = startProgress;
        this.endProgress = endProgress;
        this.repeatCount = repeatCount;
    }
}
