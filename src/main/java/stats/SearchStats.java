package stats;

/**
 * Search statistics settings; mode is the statistics mode the load phases are timed under.
 */
public final class SearchStats {
    public static int mode;

    private SearchStats() {
    }
}
