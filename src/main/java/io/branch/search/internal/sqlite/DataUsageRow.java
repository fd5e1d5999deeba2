/*
 * Immutable value holding one day's byte count for a channel and connection type, whose fields
 * DataUsageDaoImpl binds into its insert statement.
 */
package io.branch.search.internal.sqlite;

import java.util.Objects;

public class DataUsageRow {
    public final String channel;
    public final String connectionType;
    public final String date;
    public final long usage;

    public DataUsageRow(String date, String channel, String connectionType, long usage) {
        this.date = date;
        this.channel = channel;
        this.connectionType = connectionType;
        this.usage = usage;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DataUsageRow) {
            DataUsageRow dataUsageRow = (DataUsageRow) obj;
            // All four fields are compared, usage included, so rows with the same key but
            // different totals are unequal; a null date, channel or connection type on the other
            // object throws NullPointerException.
            if (dataUsageRow.date.equals(this.date) && dataUsageRow.connectionType.equals(this.connectionType) && dataUsageRow.channel.equals(this.channel) && dataUsageRow.usage == this.usage) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, keeping hash-based collections
        // consistent with it.
        return Objects.hash(this.date, this.connectionType, this.channel, this.usage);
    }
}
