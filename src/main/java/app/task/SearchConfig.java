package app.task;

/**
 * The search configuration level the app data engine starts under.
 */
public final class SearchConfig {
    public static int level;

    private SearchConfig() {
    }
}
