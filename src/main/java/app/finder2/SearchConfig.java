/*
 * Holds the process-wide search type, starting as GlobalSearch; any code may reassign it.
 */
package app.finder2;

import service.GlobalSearchService;
import service.SearchType;

public final class SearchConfig implements GlobalSearchService {

    public static SearchType searchType = SearchType.GlobalSearch;
}
