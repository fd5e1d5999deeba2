/*
 * Tracks bytes of network traffic per day, channel and connection type, and checks them against
 * the configured capping rules. recordUsage adds today's bytes through insertIfAbsent, then
 * deletes rows dated before the retention window. isOverLimit walks the configuration's rules and
 * returns true at the first matching rule whose remaining allowance is negative. getRemaining
 * subtracts the usage summed since the rule's window start from the rule's byte limit.
 */
package io.branch.search.internal.sqlite;

import io.branch.search.internal.NetworkUsageCappingRule;
import io.branch.search.internal.RemoteConfiguration;
import io.branch.search.internal.util.DateFormatter;

import java.util.Iterator;

public abstract class DataUsageDao {
    public abstract long insertRow(DataUsageRow dataUsageRow);

    public abstract long sumUsage(String dateFrom, String channels, String connectionTypes);

    public abstract void deleteBefore(String beforeDate);

    public abstract void updateUsage(String date, String channel, String connectionType, long usage);

    public boolean isOverLimit(RemoteConfiguration configuration, String channel, String connectionType, DateFormatter dateFormatter) {
        Iterator<NetworkUsageCappingRule> it = configuration.getNetwork_capping_rules().iterator();
        while (it.hasNext()) {
            NetworkUsageCappingRule rule = it.next();
            // The allowance must fall below zero, so usage equal to the limit does not count as
            // over it: a limit of 1000 with 1000 used leaves 0 and this rule yields no true.
            if (NetworkUsageCappingRule.Companion.matches(channel, connectionType, rule) && getRemaining(rule, dateFormatter) < 0) {
                return true;
            }
        }
        return false;
    }

    public long getRemaining(NetworkUsageCappingRule rule, DateFormatter dateFormatter) {
        // The date for rule.getDays() days ago is the lower bound of the sum, and the
        // implementation counts only rows dated strictly after it.
        return rule.getByteLimit() - sumUsage(dateFormatter.formatDaysAgo(rule.getDays()), rule.getChannels(), rule.getConnectionTypes());
    }

    /** The bytes the rule still allows, as the network diagnostics report them. */
    public long getRemainingBytes(NetworkUsageCappingRule rule, DateFormatter dateFormatter) {
        return getRemaining(rule, dateFormatter);
    }

    public void recordUsage(RemoteConfiguration configuration, String channel, long bytesUsed, String connectionType, DateFormatter dateFormatter) {
        // Today's date comes from formatDaysAgo(0), the same formatter used for the window bounds,
        // so stored and queried dates share one format.
        String today = dateFormatter.formatDaysAgo(0);
        insertIfAbsent(new DataUsageRow(today, channel, connectionType, bytesUsed));
        // Pruning runs after the insert, with the retention window in days turned into a cutoff
        // date by the same formatter.
        deleteBefore(dateFormatter.formatDaysAgo(configuration.getNetwork_data_retention_window()));
    }

    // Adds the usage to the existing row when the insert was ignored.
    public void insertIfAbsent(DataUsageRow dataUsageRow) {
        // The insert yields -1 when the row's key is already taken, and only then is the byte
        // count added to the stored total.
        if (insertRow(dataUsageRow) == -1) {
            updateUsage(dataUsageRow.date, dataUsageRow.channel, dataUsageRow.connectionType, dataUsageRow.usage);
        }
    }
}
