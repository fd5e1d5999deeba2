/*
 * Precomputes the square root of double machine epsilon (Math.ulp(1.0), about 2.2e-16), which is
 * about 1.49e-8, and its square root, about 1.22e-4. It also stores both reciprocals and ln 2.
 */
package app.image;

public abstract class MathConstants {
    public static final double INV_SQRT_EPSILON;
    public static final double INV_SQRT_SQRT_EPSILON;
    public static final double LN2;
    public static final double SQRT_EPSILON;
    public static final double SQRT_SQRT_EPSILON;

    static {
        double sqrt = Math.sqrt(Math.ulp(1.0d));
        SQRT_EPSILON = sqrt;
        SQRT_SQRT_EPSILON = Math.sqrt(sqrt);
        INV_SQRT_EPSILON = 1.0d / SQRT_EPSILON;
        INV_SQRT_SQRT_EPSILON = 1.0d / SQRT_SQRT_EPSILON;
        LN2 = Math.log(2.0d);
    }
}
