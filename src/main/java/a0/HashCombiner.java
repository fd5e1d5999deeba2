package a0;

/** The hash combiners of the search requests' hashCode: the seed times the factor, plus the value's hash. */
public final class HashCombiner {
    private HashCombiner() {
    }

    public static int combineString(int seed, int factor, String value) {
        return seed * factor + (value == null ? 0 : value.hashCode());
    }

    public static int combineLong(long value, int seed, int factor) {
        return seed * factor + Long.hashCode(value);
    }
}
