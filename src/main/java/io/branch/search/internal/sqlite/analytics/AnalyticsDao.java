package io.branch.search.internal.sqlite.analytics;

import io.branch.search.internal.BranchSearchCore;
import io.branch.search.internal.sqlite.SyncObservableProviderFactory;
import io.branch.search.internal.sqlite.TableWriter;
import io.branch.search.internal.util.OneShotListSupplier;

import java.util.List;

/**
 * DAO for the analytics tables.
 */
public abstract class AnalyticsDao {

    /**
     * Saves a VR. For more info read {@link #trimVirtualRequests(int)}.
     *
     * @param record to save
     */
    public void saveSearchClick(SearchClickRecord record) {
        BranchSearchCore core = BranchSearchCore.getInstance();
        // Without a core instance the record is dropped silently and nothing is inserted or
        // trimmed.
        if (core == null) return;
        insertSearchClick(record);
        // Trimming runs after the insert, so the new row counts toward the limit. The limit is
        // read from the session status on every call, so it can change between saves.
        trimSearchClicks(core.getSessionStatus().getAnalytics_records_limit());
    }

    /**
     * @return the 10 most recent rows, or all of them if there are fewer.
     */
    public List<SearchClickRecord> getRecentSearchClicks() {
        // Uses the 10-row limit, which feeds the first supplier in createSearchClicksTable.
        return getSearchClicksLimited(10);
    }

    /**
     * @return the n most recent rows, or all of them if there are fewer.
     */
    public abstract List<SearchClickRecord> getSearchClicksLimited(int n);

    /**
     * @return all rows
     */
    public abstract List<SearchClickRecord> getSearchClicks();

    /**
     * Trims the table based on a maximum number of stored entries.
     *
     * @param maxEntries max entries
     */
    public abstract void trimVirtualRequests(int maxEntries);

    /**
     * Inserts a VR.
     *
     * @param record entity
     */
    public abstract void insertVirtualRequest(UnifiedVirtualRequestRecord record);


    /**
     * Saves an impression. For more info read {@link #trimImpressions(int)}.
     *
     * @param record to save
     */
    public void saveAppClick(AppClickRecord record) {
        BranchSearchCore core = BranchSearchCore.getInstance();
        if (core == null) return;
        insertImpression(record);
        // Trimmed after the insert, using the same session-supplied limit as virtual requests.
        trimVirtualRequests(core.getSessionStatus().getAnalytics_records_limit());
    }

    /**
     * @return the 50 most recent impressions, or all of them if there are fewer.
     */
    public List<UnifiedImpressionRecord> getRecentUnifiedImpressions() {
        // Uses the 50-row limit, which feeds the first supplier in createUnifiedImpressionsTable.
        return getUnifiedImpressionsLimited(50);
    }

    /**
     * @return the n most recent impressions, or all of them if there are fewer.
     */
    public abstract List<UnifiedImpressionRecord> getUnifiedImpressionsLimited(int n);

    /**
     * @return all impressions
     */
    public abstract List<UnifiedImpressionRecord> getUnifiedImpressions();

    /**
     * Trims the table based on a maximum number of stored entries.
     *
     * @param maxEntries max entries
     */
    public abstract void trimImpressions(int maxEntries);

    /**
     * Inserts an impression.
     *
     * @param record entity
     */
    public abstract void insertImpression(AppClickRecord record);


    /**
     * Saves a VR together with its clicks. For more info read {@link #trimSearchClicks(int)}.
     *
     * @param record      to save
     * @param impressions clicks to save
     */
    public void saveVirtualRequest(UnifiedVirtualRequestRecord record, List impressions) {
        BranchSearchCore core = BranchSearchCore.getInstance();
        if (core == null) return;
        // The request is inserted before its clicks. Only the search-clicks table is trimmed here;
        // the inserted app clicks are not trimmed by this method.
        insertVirtualRequest(record);
        insertEntities((List<UnifiedEntityRecord>) impressions);
        // The limit is fetched per call from the session status, as in the other save methods.
        trimImpressions(core.getSessionStatus().getAnalytics_records_limit());
    }

    /**
     * @return the 10 most recent VRs, or all of them if there are fewer.
     */
    public List<UnifiedVirtualRequestRecord> getRecentUnifiedVirtualRequests() {
        return getUnifiedVirtualRequestsLimited(10);
    }

    /**
     * @return the n most recent VRs, or all of them if there are fewer.
     */
    public abstract List<UnifiedVirtualRequestRecord> getUnifiedVirtualRequestsLimited(int n);

    /**
     * @return all VRs
     */
    public abstract List<UnifiedVirtualRequestRecord> getUnifiedVirtualRequests();

    /**
     * Trims the table based on a maximum number of stored entries.
     *
     * @param maxEntries max entries
     */
    public abstract void trimSearchClicks(int maxEntries);

    /**
     * Inserts a VR.
     *
     * @param record entity
     */
    public abstract void insertSearchClick(SearchClickRecord record);

    /**
     * Inserts a batch of clicks.
     *
     * @param records entities
     */
    public abstract void insertAppClicks(List<UnifiedImpressionRecord> records);

    /**
     * @return the 50 most recent entities, or all of them if there are fewer.
     */
    public final List<UnifiedEntityRecord> getRecentUnifiedEntities() {
        // Declared final, so subclasses cannot change the 50-row limit used by
        // createUnifiedEntitiesTable.
        return getUnifiedEntitiesLimited(50);
    }

    /**
     * @return the n most recent entities, or all of them if there are fewer.
     */
    public abstract List<UnifiedEntityRecord> getUnifiedEntitiesLimited(int n);

    /**
     * @return all entities
     */
    public abstract List<UnifiedEntityRecord> getUnifiedEntities();

    /**
     * Inserts a batch of entities.
     *
     * @param records entities
     */
    public abstract void insertEntities(List<UnifiedEntityRecord> records);

    /**
     * @return the 10 most recent app clicks, or all of them if there are fewer.
     */
    public List<AppClickRecord> getRecentAppClicks() {
        // Uses the 10-row limit, which feeds the first supplier in createAppClicksTable.
        return getAppClicksLimited(10);
    }

    /**
     * @return the n most recent app clicks, or all of them if there are fewer.
     */
    public abstract List<AppClickRecord> getAppClicksLimited(int n);

    /**
     * @return all clicks
     */
    public abstract List<AppClickRecord> getAppClicks();


    /**
     * The supplier is given both the 10-row query and the full-table query for search clicks.
     */
    public TableWriter createSearchClicksTable(SyncObservableProviderFactory factory) {
        return factory.createProvider("search_clicks",
                new OneShotListSupplier<>(this::getRecentSearchClicks, this::getSearchClicks));
    }

    /**
     * Creates the virtual requests table.
     *
     * @param factory table factory
     * @return table writer
     */
    public TableWriter createUnifiedVirtualRequestsTable(SyncObservableProviderFactory factory) {
        return factory.createProvider("unified_virtual_requests",
                new OneShotListSupplier<>(this::getRecentUnifiedVirtualRequests, this::getUnifiedVirtualRequests));
    }

    /**
     * Pairs the 50-row impressions query with the full-table query.
     */
    public TableWriter createUnifiedImpressionsTable(SyncObservableProviderFactory factory) {
        return factory.createProvider("unified_impressions",
                new OneShotListSupplier<>(this::getRecentUnifiedImpressions, this::getUnifiedImpressions));
    }

    /**
     * Pairs the 50-row entities query with the full-table query.
     */
    public TableWriter createUnifiedEntitiesTable(SyncObservableProviderFactory factory) {
        return factory.createProvider("unified_entities",
                new OneShotListSupplier<>(this::getRecentUnifiedEntities, this::getUnifiedEntities));
    }

    /**
     * Creates the clicks table.
     *
     * @param factory table factory
     * @return table writer
     */
    public TableWriter createAppClicksTable(SyncObservableProviderFactory factory) {
        // Pairs the 10-row app-clicks query with the full-table query.
        return factory.createProvider("app_clicks",
                new OneShotListSupplier<>(this::getRecentAppClicks, this::getAppClicks));
    }
}
