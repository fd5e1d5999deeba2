/*
 * Exposes a search result's id, an insertion-ordered deep-link map and a user handle.
 */
package search.suggest;

import java.util.LinkedHashMap;

public interface SearchResultSource {
    LinkedHashMap<String, Object> getDeepLink();

    int getResultId();

    UnifiedEntity getUserHandle();
}
