/*
 * Declares storage operations for IntentItemBean rows. Every lookup except getGidGil takes the
 * from value, so counts stay split by where the intent came from. Click totals come back as plain
 * ints, and per-id counts as IdCount pairs.
 */
package com.mi.appfinder.ui.globalsearch.searchPage.sort.db.dao;

import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.bean.IntentItemBean;
import com.mi.appfinder.ui.globalsearch.searchPage.sort.score.intent.GlobalIntentItemBean;

import java.util.List;

/**
 * The intent items: clicks on a result for a query, by where the intent came from.
 */
public interface IntentItemDao {
    void insertOrUpdate(List<IntentItemBean> intentItemList);

    void insertOrUpdate(IntentItemBean intentItemBean);

    void delete(IntentItemBean intentItemBean);

    void deleteExpired(long earlyTime);

    IntentItemBean queryItem(String action, String function, String domain, int from);

    int queryClickCountBySource(String domain, int from);

    int queryLinkClickCount(List<String> action, String domain, int from);

    List<IntentItemBean> queryItem(List<String> action, String function, String domain, int from);

    GlobalIntentItemBean getGidGil(String query, String uniqueId, String source);

    /**
     * Returns IdCount pairs rather than a map, so callers index them by uniqueId themselves.
     */
    List<IdCount> queryClickCountsMap(List<String> uniqueIds, String source, int from);

    class IdCount {
        public String uniqueId;
        public int clickCount;
    }
}
