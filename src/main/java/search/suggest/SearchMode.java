/*
 * Search modes, with PRIORITY_ORDER listing them from auto-suggest first to zero state last.
 */
package search.suggest;

import collections.CollectionUtils;

import java.util.List;

public enum SearchMode {
    ZERO_STATE,
    SEARCH,
    AUTO_SUGGEST;

    public static final List<SearchMode> PRIORITY_ORDER = CollectionUtils.listOf(new SearchMode[]{AUTO_SUGGEST, SEARCH, ZERO_STATE});

    SearchMode() {
    }
}
