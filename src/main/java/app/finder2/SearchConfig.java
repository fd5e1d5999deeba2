package app.finder2;

import app.globalsearch.GlobalSearchService;
import app.globalsearch.SearchMode;

public final class SearchConfig implements GlobalSearchService {

    /**
     * A mutable static shared by all callers. It starts as GlobalSearch.
     */
    public static SearchMode searchType = SearchMode.GlobalSearch;
}
