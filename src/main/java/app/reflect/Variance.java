package app.reflect;

/**
 * The variance of a type parameter or argument; VarianceSwitchMap maps its ordinals to cases.
 */
public enum Variance {
    INVARIANT,
    IN_VARIANCE,
    OUT_VARIANCE
}
