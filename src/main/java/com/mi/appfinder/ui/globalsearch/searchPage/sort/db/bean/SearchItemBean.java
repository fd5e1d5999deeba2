package com.mi.appfinder.ui.globalsearch.searchPage.sort.db.bean;

/**
 * A row of search_items: one result (unique id) from one source, with its click and exposure
 * counts and times and its hot score.
 */
public class SearchItemBean {
    public String unique;
    public String source;
    public int clickCount;
    public int clickQueryCount;
    public int exposureCount;
    public long exposureTime;
    public long clickTime;
    public double hotScore;
}
