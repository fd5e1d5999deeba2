/*
 * Declares storage for SearchItemBean rows, which are looked up by unique id and source. Click and
 * exposure sums, per source or over all rows, come back in holder classes with public int fields.
 */
package com.mi.appfinder.ui.globalsearch.searchPage.sort.db.dao;

import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.bean.SearchItemBean;

import java.util.List;

/**
 * The search_items table: per-result click and exposure counts.
 */
public interface SearchItemDao {
    void insertOrUpdate(List<SearchItemBean> list);

    void insertOrUpdate(SearchItemBean item);

    void deleteSearchItems(List<SearchItemBean> list);

    void update(SearchItemBean item);

    SumOfClickCounts querySUMClickCountByType(String source);

    SumOfExposureCounts querySUMExposureCountByType(String source);

    SumOfExposureCounts queryAllSUMExposureCount();

    SumOfClickCounts queryAllSUMClickCount();

    List<SearchItemBean> getAllSearchItems();

    SearchItemBean queryItem(String uniqueId, String source);

    void deleteExpired(long currentTimeCount);

    void clearDB();

    /**
     * Unlike SearchCardDao's class of the same name, this one carries a second total,
     * totalQueryClick.
     */
    class SumOfClickCounts {
        public int totalClicks;
        public int totalQueryClick;
    }

    class SumOfExposureCounts {
        public int totalExposures;
    }
}
