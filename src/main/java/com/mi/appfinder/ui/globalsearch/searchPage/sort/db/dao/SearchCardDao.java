/*
 * Declares storage for SearchCardBean rows, which are looked up by card source and query. Sums and
 * maxima come back in small holder classes whose public int fields carry the values.
 */
package com.mi.appfinder.ui.globalsearch.searchPage.sort.db.dao;

import com.mi.appfinder.ui.globalsearch.searchPage.sort.db.bean.SearchCardBean;

import java.util.List;

/**
 * The search_cards table: per-card, per-query click and exposure counts.
 */
public interface SearchCardDao {
    void clearDB();

    void deleteExpired(long expiredTime);

    void deleteSearchCards(List<SearchCardBean> cards);

    void insertOrUpdate(SearchCardBean card);

    void insertOrUpdate(List<SearchCardBean> cards);

    void update(SearchCardBean card);

    void update(List<SearchCardBean> cards);

    /**
     * The intent type is passed in as a String, though SearchCardBean keeps it as an int.
     */
    SumOfExposureCounts queryExposureCountByType(String intentType);

    SumOfExposureCounts queryAllExposureCount();

    MaxExposureCounts queryMaxExposureCount(String query);

    SumOfClickCounts queryAllClickCount();

    SumOfClickCounts queryClickCountByType(String intentType);

    SumOfClickCounts queryClickCountByQuery(String query);

    SearchCardBean queryItem(String source, String query);

    QueryClickResult getClickCounts(String intentTypeCon, String query);

    List<SearchCardBean> getAllSearchCards();

    class SumOfExposureCounts {
        public int totalExposures;
    }

    class MaxExposureCounts {
        public int maxExposureCount;
    }

    /**
     * Has the same simple name as SearchItemDao.SumOfClickCounts, which has an extra
     * totalQueryClick, so code that uses both must qualify them.
     */
    class SumOfClickCounts {
        public int totalClicks;
    }

    /**
     * Carries both click totals from a single getClickCounts call.
     */
    class QueryClickResult {
        public int totalClickCount;
        public int sourceClickCount;
    }
}
