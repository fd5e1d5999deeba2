package app.cache.base;

public final class SearchPageImpEvent extends SearchTracerBase {

    public static final int $stable;
    /** The launcher's version name, read once on first use. */
    public static final kotlin.Lazy homeVersion;

    public SearchPageImpEvent(String str) {
        super(str);
    }

    static {
        $stable = 0;
        // Runs once, when the class is first initialized, not for each instance.
        homeVersion = kotlin.LazyKt.lazy(new ConfigTaskCallable(1));
    }

}
