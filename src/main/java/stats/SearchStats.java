package stats;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One search's statistics: its query, timings and which of its searches (1 main, 2 insert,
 * 3 extra results) came back. mode is the statistics mode the load phases are timed under.
 */
public final class SearchStats {
    public static int mode;

    /** One statistics object per search source (channel), e.g. the web suggestions. */
    private static final Map<String, SearchStats> CHANNELS = new ConcurrentHashMap<>();

    public static SearchStats channel(String source) {
        SearchStats stats = CHANNELS.get(source);
        if (stats == null) {
            stats = new SearchStats();
            SearchStats prior = CHANNELS.putIfAbsent(source, stats);
            if (prior != null) stats = prior;
        }
        return stats;
    }

    /** Records that the channel's search of the given type came back now. */
    public static void report(SearchStats channel, int searchType, String source, String query) {
        channel.searchType = searchType;
        channel.query = query;
        channel.updateTime = System.currentTimeMillis();
        channel.markResult();
    }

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

    /** Records the search type held in status as come back. */
    public void flush() {
        searchType = status;
        markResult();
    }

    /**
     * True once the main search has come back. An unsupported insert or extra search comes back
     * without a screen update, so only the main search's update can show the empty state.
     */
    public boolean isFinished() {
        return (resultTypes & 0b10) != 0;
    }

    /** The finder's result merge reads the common-search flag under this name. */
    public boolean isDone() {
        return isCommonSearch;
    }

    public boolean isInitialPage() {
        return TextUtils.isEmpty(query);
    }

    public boolean hasReportData() {
        return resultTypes != 0;
    }
}
