/*
 * Builds an int table once, at class load, sized to the number of Variance constants. Indexes 0, 1
 * and 2 receive the switch labels 1, 2 and 3.
 */
package app.reflect;

/**
 * Lookup table used by switches over {@link Variance}.
 */
public abstract class VarianceSwitchMap {
    public static final int[] $SwitchMap$app$reflect$Variance;

    static {
        // Each slot is filled inside its own try block, so a NoSuchFieldError in one block leaves
        // that slot at 0 while the other slots are still set.
        int[] map = new int[Variance.values().length];
        try {
            Variance variance = Variance.INVARIANT;
            map[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            Variance variance = Variance.INVARIANT;
            map[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            Variance variance = Variance.INVARIANT;
            map[2] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$reflect$Variance = map;
    }
}
