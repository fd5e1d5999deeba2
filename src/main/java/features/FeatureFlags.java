package features;

/** The app's feature switches, one bit each; none is set unless the app sets it. */
public final class FeatureFlags {
    public static volatile int flags;

    private FeatureFlags() {
    }

    public static boolean isFlagSet(int bit) {
        return (flags & (1 << bit)) != 0;
    }
}
