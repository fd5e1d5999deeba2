package app.finder.adapter;

import com.mi.appfinder.ui.globalsearch.searchPage.DirectedBranchSearchResultPage;

/**
 * SearchPageTask's counterpart for the directed (single-source) result page, run on the UI
 * thread: 0 redraws the cards after a delayed refresh, 1 scrolls back to the top and drops the
 * previous search's extra cards, 2 empties the list for a new search.
 */
public final class PageTask implements Runnable {
    public final int type;
    public final DirectedBranchSearchResultPage page;

    public PageTask(DirectedBranchSearchResultPage page, int i) {
        this.type = i;
        this.page = page;
    }

    @Override
    public final void run() {
        SearchPageAdapter adapter = this.page.adapter;
        switch (this.type) {
            case 0:
                adapter.notifyDataSetChanged();
                return;
            case 1:
                this.page.recyclerView.scrollToPosition(0);
                adapter.removeCardByType(-1);
                adapter.removeCardByType(4);
                return;
            default:
                adapter.getItems().clear();
                adapter.notifyDataSetChanged();
        }
    }
}
