package search.suggest;

/**
 * A running search request whose results and removals are tracked.
 */
public interface RequestData {
}
