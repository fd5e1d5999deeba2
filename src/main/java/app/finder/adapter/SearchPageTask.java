/*
 * Runnable that performs one of four result-page updates on a SearchResultPage, picked by the int
 * given at construction; the page's state is read when the task runs, not when it is built.
 */
package app.finder.adapter;

import app.finder.bean.JumpData;

import com.mi.appfinder.ui.globalsearch.searchPage.SearchResultPage;

public final class SearchPageTask implements Runnable {
    public final int type;
    public final SearchResultPage page;

    public SearchPageTask(SearchResultPage page, int i) {
        this.type = i;
        this.page = page;
     }

    @Override
    public final void run() {
        SearchResultPage searchResultPage;

        switch (this.type) {
            case 0:
                // The backing list is cleared directly, so the full notifyDataSetChanged that
                // follows is needed because no range notification is sent.
                this.page.resultAdapter.items.clear();
                this.page.resultAdapter.notifyDataSetChanged();

                return;

            case 1:
                searchResultPage = this.page;
                searchResultPage.recyclerView.scrollToPosition(0);
                searchResultPage.resultAdapter.removeCardByType(-1);
                // Setting the pool limit for view type -1 to 0 stops views of that type from being
                // kept for reuse once the card is gone.
                searchResultPage.recyclerView.getRecycledViewPool().setMaxRecycledViews(-1, 0);
                searchResultPage.resultAdapter.removeCardByType(4);

                return;

            case 2:
                searchResultPage = this.page;
                SearchPageAdapter searchPageAdapter = searchResultPage.resultAdapter;
                JumpData jumpData = new JumpData(searchResultPage.currentQuery);
                searchPageAdapter.upsertCard(SearchCard.of(jumpData, 998, "WEB_SEARCH"));
                // sortAndRefresh runs after the upsert so the new web search card takes its sorted
                // place in the list.
                searchPageAdapter.sortAndRefresh();

                return;

            default:
                searchResultPage = this.page;
                int defaultType = SearchResultPage.DEFAULT_TYPE;
                searchResultPage.reportVisibleCards();
                searchResultPage.reportSuggestionCards();

                return;
        }
    }
}
