/*
 * Merges two result lists of one type up to a limit. shouldFilter filters nothing unless an
 * implementation overrides it.
 */
package app.finder5;

import java.util.List;

public interface ResultMerger {
    boolean isCacheValid(int type);

    default boolean shouldFilter(int type, List results, List otherResults) {
        return false;
    }

    List mergeResults(List results, List otherResults, int type, int limit);
}
