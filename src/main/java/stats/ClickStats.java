package stats;

import android.util.SparseIntArray;

/** Counts the search page's clicks by type (1: an ad in the suggestion list). */
public final class ClickStats {
    private static final SparseIntArray COUNTS = new SparseIntArray();

    private ClickStats() {
    }

    public static synchronized void add(int type) {
        COUNTS.put(type, COUNTS.get(type) + 1);
    }
}
