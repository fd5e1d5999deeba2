package com.mi.appfinder.ui.globalsearch.searchPage.sort.db.bean;

/**
 * A row of search_cards: one result card (source) shown for one query, with its click and exposure
 * counts and times, its card score (gci) and intent type.
 */
public class SearchCardBean {
    public String source;
    public String query;
    public int clickCount;
    public long clickTime;
    public int exposureCount;
    public long exposureTime;
    public double gci;
    public int intentType;
}
