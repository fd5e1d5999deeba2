package stats;

import android.text.TextUtils;

/**
 * One search's statistics: its query, timings and which of its searches (1 main, 2 insert,
 * 3 extra results) came back. mode is the statistics mode the load phases are timed under.
 */
public final class SearchStats {
    public static int mode;

    /** The query searched; empty for the initial page. */
    public String query;
    public long startTime;
    public long endTime;
    public long timestamp;
    public long updateTime;
    /** The search type whose results came back last. */
    public int searchType;
    public int status;
    /** Set until the results are handed to the UI. */
    public boolean pending = true;
    public boolean reported;
    public boolean isCommonSearch;
    /** Bit (1 << type) for each search type whose results came back. */
    public int resultTypes;

    public SearchStats() {
    }

    public SearchStats(String query) {
        this.query = query;
    }

    public void markResult() {
        resultTypes |= 1 << searchType;
    }

    /** True once the main, insert and extra searches have all come back. */
    public boolean isFinished() {
        return (resultTypes & 0b1110) == 0b1110;
    }

    public boolean isInitialPage() {
        return TextUtils.isEmpty(query);
    }

    public boolean hasReportData() {
        return resultTypes != 0;
    }
}
