package search.callback;

/**
 * The caller's handle for one search that doSearch2 is given; null when the caller keeps none.
 */
public interface AdCache {
}
