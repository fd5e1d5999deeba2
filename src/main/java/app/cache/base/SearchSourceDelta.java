package app.cache.base;

public final class SearchSourceDelta extends SearchTracerBase {
    /**
     * One value shared by every instance; it starts at 0 until assigned.
     */
    public static long timestamp;

    public static final int $stable;

    static {
        $stable = 0;
    }

    public SearchSourceDelta(String str) {
        super(str);
    }

}
