/*
 * Writes ShortcutUsage objects to an ObjectBox store. put turns the two long[] time lists into
 * byte arrays with ShortcutUsage.TimesConverter and sends them with the id hash in a first collect
 * call. The three counters follow in a closing call with the row id. That call returns the key,
 * which is stored in rowId, the field getId reads.
 */
package io.branch.search.sesame_lite.internal;


import app.search5.ShortcutUsageSchema;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Adapts entity ShortcutUsage for object-relational operations.
 */
public final class ShortcutUsageCursor extends Cursor<ShortcutUsage> {

    public static final CursorFactory<ShortcutUsage> FACTORY = ShortcutUsageSchema.objectFactory;

    public static final int ID_HASH_PROPERTY_ID;

    public static final int VIEWED_COUNT_PROPERTY_ID;

    public static final int MAX_USAGE_TIME_PROPERTY_ID;

    public static final int MAX_SEARCH_TIME_PROPERTY_ID;

    public static final int USAGE_STATS_TIMES_PROPERTY_ID;

    public static final int SEARCH_OPEN_TIMES_PROPERTY_ID;

    /**
     * Each cursor holds its own converter per list, and put calls one only when its array is
     * non-null.
     */
    public final ShortcutUsage.TimesConverter usageStatsTimesConverter = new ShortcutUsage.TimesConverter();

    public final ShortcutUsage.TimesConverter searchOpenTimesConverter = new ShortcutUsage.TimesConverter();

    // Property ids of the entity's columns.
    static {
        ID_HASH_PROPERTY_ID = 2;
        VIEWED_COUNT_PROPERTY_ID = 11;
        MAX_USAGE_TIME_PROPERTY_ID = 5;
        MAX_SEARCH_TIME_PROPERTY_ID = 6;
        USAGE_STATS_TIMES_PROPERTY_ID = 9;
        SEARCH_OPEN_TIMES_PROPERTY_ID = 10;
    }

    public ShortcutUsageCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ShortcutUsageSchema.INSTANCE, boxStore);
    }

    @Override
    public final long getId(ShortcutUsage entity) {
        return entity.getRowId();
    }

    /**
     * Puts an object into its database.
     *
     * @return The row ID of the put object.
     */
    @Override
    public final long put(ShortcutUsage entity) {
        String idHash = entity.getIdHash();
        int __id = idHash != null ? ID_HASH_PROPERTY_ID : 0;
        long[] usageStatsTimes = entity.getUsageStatsTimes();
        // A null array gets id 0, and the conversion below checks that id, so a null list is
        // neither converted nor written.
        int __id3 = usageStatsTimes != null ? USAGE_STATS_TIMES_PROPERTY_ID : 0;
        long[] searchOpenTimes = entity.getSearchOpenTimes();
        int __id4 = searchOpenTimes != null ? SEARCH_OPEN_TIMES_PROPERTY_ID : 0;
        // The collect call takes byte arrays for these slots, so conversion happens first. For
        // example, a null usageStatsTimes gives __id3 = 0 and usageStatsTimesData = null.
        byte[] usageStatsTimesData = __id3 != 0 ? usageStatsTimesConverter.convertToDatabaseValue(usageStatsTimes) : null;
        byte[] searchOpenTimesData = __id4 != 0 ? searchOpenTimesConverter.convertToDatabaseValue(searchOpenTimes) : null;
        // Flags 1 opens the put. idHash takes the first of four string slots, and the two time
        // arrays take two of the three byte-array slots; the rest have id 0.
        collect430000(cursor, 0, 1,
                __id, idHash, 0, null, 0, null, 0, null, __id3, usageStatsTimesData, __id4, searchOpenTimesData, 0, null);

        // Closing call with flags 2 and the row id. viewedCount, maxUsageTime and maxSearchTime
        // fill three of the four numeric slots with fixed ids, so each is written even when it is
        // 0.
        long __assignedLongKey = collect004000(cursor, entity.getRowId(),
                2, VIEWED_COUNT_PROPERTY_ID, entity.getViewedCount(), MAX_USAGE_TIME_PROPERTY_ID, entity.getMaxUsageTime(), MAX_SEARCH_TIME_PROPERTY_ID, entity.getMaxSearchTime(), 0, 0);
        // Keeping the returned key in rowId ties this object to the row just written.
        entity.setRowId(__assignedLongKey);
        return __assignedLongKey;
    }
}
