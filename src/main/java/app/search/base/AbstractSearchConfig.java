/*
 * Base for search configs. Subclasses must supply the search config, ad provider, item filter,
 * enabled flag and per-position recaller lists, while every other hook has a fixed default. The
 * defaults show history, allow caching, skip no ads, suppress no ads, block no preload, allow no
 * fallback, cap results at 10 and retry 3 times.
 */
package app.search.base;

import kotlin.Pair;
import app.delegate.TaggedDelegate;
import app.dispatch3.DispatchHolder;
import app.search.config.ColumnFactory;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSearchConfig {
    public TaggedDelegate itemFilter = null;
    public ColumnFactory adProvider = null;
    public DispatchHolder searchConfig = null;

    public abstract DispatchHolder getSearchConfig();

    public abstract ColumnFactory getAdProvider();

    public abstract boolean isEnabled();

    public abstract TaggedDelegate getItemFilter();

    public boolean shouldShowHistory() {
        return true;
    }

    public boolean shouldSkipAds() {
        return false;
    }

    public boolean isCacheable() {
        return true;
    }

    public boolean isAdsSuppressed() {
        return false;
    }

    public boolean isPreloadBlocked() {
        return false;
    }

    public boolean isFallbackAllowed() {
        return false;
    }

    public List getAdItems() {
        return null;
    }

    public int getMaxResults() {
        return 10;
    }

    public abstract List getAdsForPosition(int position);

    public Pair getDefaultSearchItem(){
        return new Pair("", 0);
    };


    /**
     * Returns a new empty list on each call, so callers may add to it.
     */
    public List getPendingItems() {
        return new ArrayList();
    }


    public int getRetryCount() {
        return 3;
    }
}
