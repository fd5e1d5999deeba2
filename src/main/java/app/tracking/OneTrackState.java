/*
 * Static state shared by OneTrackReportHelper and OneTrackEventHook: the client, whether init
 * finished, the recommend event names, and the event queue that initOneTrack replays and clears.
 */
package app.tracking;

import com.xiaomi.onetrack.OneTrack;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

import app.cache.base.SpredownloadClickEvent;
import app.cache.base.SearchEventState;

public abstract class OneTrackState {

    static {
        int sourceId = SpredownloadClickEvent.sourceId;
        boolean enabled = SearchEventState.enabled;
        Collection recommendEventList = Arrays.asList("Spredownload_click", "Spredownload_show");
        recommendEvents = new HashSet<>(recommendEventList);
        // CopyOnWriteArrayList lets events be appended while initOneTrack iterates the queue.
        pendingEvents = new CopyOnWriteArrayList<>();
    }

    public static OneTrack track = null;
    public static boolean initialized = false;
    public static final HashSet recommendEvents;
    public static final CopyOnWriteArrayList<CacheEvent> pendingEvents;
}
