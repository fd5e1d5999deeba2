package app.search9;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.search2.SearchBarController;

import com.mi.appfinder.ui.globalsearch.searchBar.SearchBar;
import com.mi.appfinder.ui.globalsearch.searchPage.DirectedBranchSearchResultPage;
import com.mi.appfinder.ui.globalsearch.searchPage.SearchResultPage;
import com.mi.appfinder.ui.globalsearch.zeroPage.SearchZeroPage;

/**
 * Base for search screens. Subclasses expose the search bar, its controller, the result pages and
 * the zero page.
 */
public abstract class SearchLayout extends RelativeLayout {
    public abstract DirectedBranchSearchResultPage getDirectedBranchSearchResultPage();

    public abstract SearchBar getSearchBar();

    public abstract SearchBarController getSearchBarController();

    public abstract SearchResultPage getSearchResultView();

    public abstract SearchZeroPage getZeroPageView();

    public SearchLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
