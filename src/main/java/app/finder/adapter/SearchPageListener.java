/*
 * Lets one object serve a SearchResultPage as its progress, selection and window-insets listener.
 * Progress goes to the page's optional view-more listener, a selection removes the card of that
 * type and may re-run the last query, and a hidden soft keyboard is reported to the search bar
 * controller.
 */
package app.finder.adapter;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import android.text.TextUtils;
import android.view.View;

import app.finder.dispatch.SearchableSourceRegistry;
import app.finder5.FinderHolder;
import app.finder5.ImageUtils;

import com.mi.appfinder.ui.globalsearch.searchPage.SearchResultPage;

import search.callback.ProgressListener;
import search.callback.SelectionListener;

public final class SearchPageListener implements OnApplyWindowInsetsListener, ProgressListener, SelectionListener {
    public final SearchResultPage page;

    public SearchPageListener(SearchResultPage page) {
        this.page = page;
     }

    @Override
    public void onProgress(int progress) {
        ProgressListener progressListener = this.page.viewMoreListener;
        // viewMoreListener may be unset, in which case the progress value is dropped.
        if (progressListener != null) {
            progressListener.onProgress(progress);
        }
    }

    @Override
    public void onSelectionChanged(int selection, boolean replace) {
        SearchResultPage searchResultPage = this.page;
        searchResultPage.resultAdapter.removeCardByType(selection);
        // Only selection 12 maps to a package; every other selection yields an empty string and
        // skips the registration branch.
        String str = selection == 12 ? "com.google.android.contacts" : "";
        if (!TextUtils.isEmpty(str)) {
            SearchableSourceRegistry searchableSourceRegistry = SearchableSourceRegistry.instance;
            searchableSourceRegistry.registerPackage(str, true);
            boolean englishActive = ImageUtils.isEnglishActive;
            // The primary component re-reads the system searchables (now with that package).
            FinderHolder.instance.getPrimaryComponent().updateEnabled(true);
            // Re-runs the last query with a null second argument so the results pick up the newly
            // registered source; this path returns here whatever replace is.
            searchResultPage.searchBarController.suggestionLoader.doSearch2(
                    searchResultPage.searchBarController.suggestionLoader.lastQuery,
                    null);
            return;
        }
        // With replace true, removing the card above is the only effect.
        if (!replace) {
            searchResultPage.searchBarController.suggestionLoader.doSearch2(
                    searchResultPage.searchBarController.suggestionLoader.lastQuery,
                    null);
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        int defaultType = SearchResultPage.DEFAULT_TYPE;
        SearchResultPage searchResultPage = this.page;
        // 8 is the IME insets type
        if (!windowInsets.isVisible(8)) {
            searchResultPage.searchBarController.onImeHidden();
        }
        // The insets are returned unchanged, so nothing is consumed for child views.
        return windowInsets;
    }
}
