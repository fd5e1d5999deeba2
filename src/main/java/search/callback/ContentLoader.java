package search.callback;

/**
 * The search algorithm behind the search bar: runs a query, or cancels the running one.
 */
public interface ContentLoader {
    void doSearch2(String query, AdCache callback);

    void cancel(boolean abort);
}
