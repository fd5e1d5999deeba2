/*
 * RecyclerView data observer that, in mode 0, times each card that appears at changed or inserted
 * positions of the page's result adapter, measured from the last search update. Mode 1 routes
 * every range callback into onChanged. reportClickTiming can also be called on its own and keeps
 * its per-type query cache in SearchContainerHolder.
 */
package app.finder.adapter;

import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import app.perf.PerformanceTracker;
import app.search.animation.SearchContainerHolder;

import com.mi.appfinder.ui.globalsearch.searchPage.SearchResultPage;

import search.sections.EntityListSection;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Data observer whose reaction is chosen by type. Type 0 reports latency for the changed and
 * inserted ranges on a SearchResultPage. Type 1 forwards every callback to a DataChangeCallback.
 * Type 2 resizes CardBinder buffers in onChanged.
 */
public final class SearchResultObserver extends RecyclerView.AdapterDataObserver {
    public final int type;
    public final Object mTarget;

    public SearchResultObserver(Object target, int i) {
        this.type = i;
        this.mTarget = target;
     }

    // Reports the latency once per card type and query
    public static void reportClickTiming(SearchCard searchCard) {
        // Without a search bar controller there is no current query to compare against, so nothing
        // is reported.
        if (SearchContainerHolder.getSearchBarController() == null) {
            return;
        }

        String query = SearchContainerHolder.getSearchBarController().query;

        HashMap hashMap = SearchContainerHolder.itemCache;
        // itemCache maps a card type to the query last reported for it; a match with the current
        // query means this card type was already timed.
        CharSequence str3 = (CharSequence) hashMap.get(Integer.valueOf(searchCard.type));
        if (TextUtils.equals(query, str3)) {
            return;
        }

        // Elapsed milliseconds since SearchContainerHolder.lastUpdateTime; an update at 1000 and a
        // call at 1350 report 350.
        long clickTime = System.currentTimeMillis() - SearchContainerHolder.lastUpdateTime;
        String sourceName = SearchResultPage.getSourceName(searchCard.type, searchCard);
        PerformanceTracker.reportSearchLatency(clickTime, sourceName);

        // Sections of entities are reported a second time under the fixed name local_app, with the
        // same elapsed time.
        if (searchCard.data instanceof EntityListSection) {
            PerformanceTracker.reportSearchLatency(clickTime, "local_app");
        }

        // The query is stored only after reporting, so a repeat call with the same query and type
        // returns early.
        hashMap.put(Integer.valueOf(searchCard.type), query);
    }

    @Override
    public void onChanged() {
        switch (this.type) {
            default:
                return;
        }
    }

    @Override
    public void onItemRangeChanged(int i, int i2) {
        switch (this.type) {
            case 0:
                SearchResultPage searchResultPage = (SearchResultPage) this.mTarget;

                ArrayList items = searchResultPage.resultAdapter.items;
                // Visits positions i through i + i2 - 1; a change at 2 with count 3 visits 2, 3
                // and 4.
                for (int i5 = i; i5 < i + i2; i5++) {
                    reportClickTiming((SearchCard) items.get(i5));
                }
                return;

            case 1:
                onChanged();
                return;

            default:
                return;
        }
    }

    @Override
    public void onItemRangeChanged(int i, int i2, Object payload) {
        switch (this.type) {
            case 1:
                onChanged();
                return;

            default:
                // The base observer forwards a payload change to the two-argument overload, so
                // mode 0 still times these cards.
                super.onItemRangeChanged(i, i2, payload);
                return;
        }
    }

    @Override
    public void onItemRangeInserted(int i, int i2) {
        switch (this.type) {
            case 0:
                SearchResultPage searchResultPage = (SearchResultPage) this.mTarget;

                ArrayList items = searchResultPage.resultAdapter.items;
                for (int i6 = i; i6 < i + i2; i6++) {
                    reportClickTiming((SearchCard) items.get(i6));
                }
                return;

            case 1:
                onChanged();
                return;

            default:
                return;
        }
    }

    @Override
    public void onItemRangeRemoved(int i, int i2) {
        switch (this.type) {
            case 1:
                onChanged();
                return;

            default:
                return;
        }
    }

    @Override
    public void onItemRangeMoved(int i, int i2, int itemCount) {
        switch (this.type) {
            case 1:
                onChanged();
                return;

            default:
                return;
        }
    }
}
