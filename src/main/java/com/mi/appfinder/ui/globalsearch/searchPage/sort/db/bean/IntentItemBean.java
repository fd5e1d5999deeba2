package com.mi.appfinder.ui.globalsearch.searchPage.sort.db.bean;

/**
 * A row of the intent items: a result (unique id, source) clicked for a query, with where the
 * intent came from (IntentFrom's value), its scores (gid, gil), intent type and last update time.
 */
public class IntentItemBean {
    public String uniqueId;
    public String source;
    public String query;
    public int clickCount;
    public int from;
    public double gid;
    public double gil;
    public int intentType;
    public long lastUpdateTime;
}
