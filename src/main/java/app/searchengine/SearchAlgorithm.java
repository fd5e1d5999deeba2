package app.searchengine;

/**
 * A search that runs queries and hands their results to a listener; cancel(true) drops the ones
 * still pending.
 */
public interface SearchAlgorithm {
    void search(String query, SearchListener listener);

    void cancel(boolean flag);
}
