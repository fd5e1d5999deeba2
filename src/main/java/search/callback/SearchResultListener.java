/*
 * Receives each kind of search result separately: in-app and AI sections, a best match, local
 * files, suggestions and an AiRagResult.
 */
package search.callback;

import search.sections.SearchSection;

import com.mi.appfinder.ui.globalsearch.airag.bean.AiRagResult;

import java.util.List;

public interface SearchResultListener {
    void setSearchInAppResult(List searchInAppSections);

    void setAiSearchResult(List aiSearchSections);

    void setBastMatchResult(SearchSection section);

    void setLocalFiles(List localFiles);

    void setSuggestions(List suggestions);

    void setAiRageResult(AiRagResult result);
}
