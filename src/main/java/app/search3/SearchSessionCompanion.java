package app.search3;

/**
 * The companion object of SearchSession.
 */
public final class SearchSessionCompanion {
    public static final SearchSessionCompanion INSTANCE = new SearchSessionCompanion();

    private SearchSessionCompanion() {
    }
}
