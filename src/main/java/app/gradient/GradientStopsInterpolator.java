/*
 * Carries one mutable stop count; the no-argument constructor starts it at -1 rather than 0.
 */
package app.gradient;

public final class GradientStopsInterpolator {
    public int stopCount;

    public GradientStopsInterpolator(int stopCount, boolean flag) {
        this.stopCount = stopCount;
    }

    public GradientStopsInterpolator() {
        this.stopCount = -1;
    }

    public GradientStopsInterpolator(int value) {
    }
}
