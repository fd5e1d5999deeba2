package searchables;

import java.util.List;

/**
 * The system searchables that global search may query, as last read and filtered at start-up.
 */
public final class SearchableCache {
    public static volatile List cachedList;

    private SearchableCache() {
    }
}
