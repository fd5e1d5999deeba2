package app.searchengine;

/**
 * The receiver of a SearchAlgorithm's results.
 */
public interface SearchListener {
}
