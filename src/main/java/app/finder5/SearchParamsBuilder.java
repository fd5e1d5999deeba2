/*
 * Collects search options with defaults and copies them into a new SearchParams. The defaults are
 * page size 10, a 1000 ms timeout, and cache, ads and suggest all off. build sets callback to null
 * and sourceType and state to 0, so each built object starts idle until a query method fills them
 * in. The AdRequestBean is created once per builder, and the same object goes to every
 * SearchParams built from it.
 */
package app.finder5;

import com.mi.appfinder.common.bean.AdRequestBean;

import app.search.base.AbstractSearchConfig;

public final class SearchParamsBuilder {
    public final AdRequestBean adRequest = new AdRequestBean();
    public boolean enableCache = false;
    public boolean enableAds = false;
    public boolean enableSuggest = false;
    public String keyword;
    public ResultMerger merger;
    public int pageSize = 10;
    public AbstractSearchConfig searchLayer;
    public String source;
    /** The global search's search-ad unit id and the least time between its ad requests, in ms. */
    public String adUnitId;
    public long adRequestInterval;
    public long timeoutMs = 1000L;

    public final SearchParams build() {
        SearchParams searchParams = new SearchParams();
        AdRequestBean adRequestBean = this.adRequest;
        long timeout = this.timeoutMs;
        searchParams.adRequest = adRequestBean;
        searchParams.layer = this.searchLayer;
        searchParams.useCache = this.enableCache;
        searchParams.callback = null;
        searchParams.sourceType = 0;
        searchParams.state = 0;
        searchParams.keyword = this.source;
        searchParams.cacheEnabled = this.enableAds;
        searchParams.zeroStateEnabled = this.enableSuggest;
        searchParams.source = this.keyword;
        searchParams.merger = this.merger;
        searchParams.pageSize = this.pageSize;
        searchParams.timeoutMs = timeout;
        return searchParams;
    }
}
