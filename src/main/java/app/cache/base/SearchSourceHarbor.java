package app.cache.base;

public final class SearchSourceHarbor extends SearchTracerBase {

    public static final int $stable;

    public SearchSourceHarbor(String str) {
        super(str);
    }

    static {
        $stable = 0;
        // Runs once, when the class is first initialized, not for each instance.
        d3.v_2.h(new ConfigTaskCallable(1));
    }

}
