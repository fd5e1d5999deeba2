package io.branch.search.internal.sqlite.aggregates;

import io.branch.search.internal.sqlite.LocalTable;
import io.branch.search.internal.sqlite.SyncObservableProviderFactory;
import io.branch.search.internal.sqlite.TableWriter;

import java.util.List;

/**
 * DAO to save {@link HistoricalTrackingStatus} in a table with name {@link LocalTable#tracking_status_history}.
 */
public abstract class TrackingStatusHistoryDao {

    /**
     * Creates the table.
     *
     * @param factory provider factory
     * @return writer
     */
    public TableWriter createTable(SyncObservableProviderFactory factory) {
        // The provider reads through getAll, so every stored row is exposed, with no limit
        // applied.
        return factory.createProvider(LocalTable.tracking_status_history.name(),
                this::getAll);
    }

    /**
     * Number of rows that will trigger a row removal as a history management
     * measure.
     */
    static final int TRACK_HISTORY_CAP = 100;

    /**
     * Retrieves a list of all historical statuses stored.
     *
     * @return all rows, if any
     */
    public abstract List<HistoricalTrackingStatus> getAll();

    /**
     * Retrieves a count of all historical statuses stored.
     *
     * @return row count
     */
    public abstract int count();

    /**
     * Deletes the record with the latest timestamp.
     */
    public abstract void deleteLast();

    /**
     * Inserts an entry, and if the cap is reached, first deletes the entry with the latest timestamp.
     *
     * @param status status entity
     */
    public void insertCapped(HistoricalTrackingStatus status) {
        // At 100 or more rows, the row with the greatest timestamp is removed before inserting. If
        // several rows share that timestamp, all of them go. If exactly one row had it, a table of
        // 100 stays at 100.
        if (count() >= TRACK_HISTORY_CAP) {
            deleteLast();
        }
        insert(status);
    }

    /**
     * Retrieves the latest historical status.
     *
     * @return the latest historical status, or null if none
     */
    public abstract HistoricalTrackingStatus getLatest();

    /**
     * Inserts the given entity.
     *
     * @param status status entity
     */
    public abstract void insert(HistoricalTrackingStatus status);

}
