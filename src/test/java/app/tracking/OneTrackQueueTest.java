/*
 * Checks that an event published before the tracker starts waits in OneTrackState.pendingEvents
 * and is sent when initOneTrack runs. need_show_guide_page is cleared in SearchPrefs first, as the
 * user's agreement, before initialization. Afterwards the event's name is among the tracker's
 * recorded names, its data is kept, and the queue is empty.
 */
package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import app.search.config2.SearchPrefs;

import com.xiaomi.onetrack.OneTrack;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An event published before OneTrack starts is queued, and sent once the user agrees and OneTrack starts. */
@RunWith(RobolectricTestRunner.class)
public class OneTrackQueueTest {
    @Test
    public void queuedEventIsSentWhenOneTrackStarts() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("query", "maps");
        new EventPublisher().publish("search_click", data);
        // The queue is non-empty because OneTrackState.track has not been created yet in this
        // process.
        assertTrue(OneTrackState.pendingEvents.size() > 0);

        ((SharedPreferences) SearchPrefs.getPrefs().payload).edit().putBoolean("need_show_guide_page", false).commit();
        OneTrackReportHelper.initOneTrack();
        OneTrack track = OneTrackState.track;
        // Events and eventNames are parallel lists, so the name's index also finds that event's
        // data map.
        int index = track.eventNames.indexOf("search_click");
        assertTrue(index >= 0);
        assertEquals("maps", track.events.get(index).get("query"));
        // The queue is empty after the flush, so the same event is not sent twice.
        assertEquals(0, OneTrackState.pendingEvents.size());
    }
}
