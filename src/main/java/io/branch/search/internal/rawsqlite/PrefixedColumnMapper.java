package io.branch.search.internal.rawsqlite;

import android.database.Cursor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Maps a cursor into column values, filtering by a given prefix.
 * The prefix is removed from the resulting columns.
 *
 * For example: "for_example_id" with prefix "for_example_" becomes just "id".
 */
public class PrefixedColumnMapper {
    public final String prefix;
    /**
     * Built once from the first cursor seen, mapping column index to name with the prefix
     * stripped. Later cursors must share that column layout.
     */
    public Map columnMap = null;
    public Boolean hasPrefixedColumns = null;
    /**
     * Filled only when the first mapping call asked for unprefixed columns.
     */
    public final Set<Integer> unprefixedColumnIndexes = new HashSet<>();

    public PrefixedColumnMapper(String prefix) {
        this.prefix = prefix;
    }

    public Map mapRow(Cursor cursor) {
        return mapRowAndCollect(cursor, false);
    }

    /**
     * Example: prefix "a_" with columns a_id and title gives {"id": value of a_id}. Returns null
     * when no column carries the prefix.
     */
    public Map mapRowAndCollect(Cursor cursor, boolean collectUnprefixed) {
        int index;

        if (columnMap == null) {
            columnMap = new HashMap();
            for (String columnName : cursor.getColumnNames()) {
                index = cursor.getColumnIndex(columnName);
                if (columnName.startsWith(prefix)) {
                    hasPrefixedColumns = true;
                    columnMap.put(index, columnName.substring(prefix.length()));
                } else if (collectUnprefixed) {
                    unprefixedColumnIndexes.add(index);
                }
            }
        }

        // Set to false after the first scan so unboxing in isFullyPopulated never meets null.
        if (hasPrefixedColumns == null) { hasPrefixedColumns = false; }

        if (columnMap.size() != 0) {
            Map results = new HashMap();
            for (Object o : columnMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                // Every value is read with getString, whatever the column type.
                results.put((String) entry.getValue(), cursor.getString((Integer) entry.getKey()));
            }
            return results;
        } else {
            return null;
        }
    }

    /**
     * Checks the columns that are <b>not</b> prefixed.
     *
     * @return true if there are prefixed columns and every unprefixed column is null, false otherwise
     */
    public boolean isFullyPopulated(Cursor cursor) {
        // Map over the cursor and also collect the indexes of columns that DON'T have the prefix.
        mapRowAndCollect(cursor, true);

        // Without any prefixed columns the check fails.
        if (!hasPrefixedColumns) return false;

        // Any unprefixed column whose type is not "null" fails the check.
        for (Integer i : unprefixedColumnIndexes) {
            if (cursor.getType(i) != Cursor.FIELD_TYPE_NULL) {
                return false;
            }
        }

        // The indexes are kept, as columnMap is, for the next rows of the same layout.
        return true;
    }
}
